/*
 * Runs one three-point rail in loop, pingpong and once modes at 2 blocks a tick and checks where
 * each mode leaves the rendered camera.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RailModesTest {

    /** A (0, 70, 0) → B (20, 70, 0) → C (20, 70, 20), 2 blocks a tick: after 27 ticks the rail is 54 along. */
    static Vec3 after27Ticks(Main host, String mode) {
        TestHost.type(host, "/bcam rail mode " + mode, "/bcam rail start", "wait 27");
        return TestHost.cam(host);
    }

    @Test
    void loopClosesBackToTheFirstPointPingpongTurnsBackAndOnceStops() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "290", "wait 1", "/bcam rail add 0 70 0", "/bcam rail add 20 70 0",
                "/bcam rail add 20 70 20", "/bcam rail speed 40");

        Vec3 loop = after27Ticks(host, "loop");
        // Loop: A → B → C is 40 blocks, so 54 along is 14 into the 28.3-block C → A, near (10, 70,
        // 10).
        assertTrue(loop.f_82479_ < 18.0 && loop.f_82481_ < 18.0 && loop.f_82481_ > 2.0, "on C → A: " + loop.f_82479_ + ", " + loop.f_82481_);
        Vec3 pingpong = after27Ticks(host, "pingpong");
        // Pingpong turns at C and runs back toward B, so the camera sits on C → B some 13 to 14
        // blocks back from C, because the frame trails the tick by half.
        assertEquals(20.0, pingpong.f_82479_, 0.5);
        assertTrue(pingpong.f_82481_ > 6.0 && pingpong.f_82481_ < 16.0, "back on C → B: " + pingpong.f_82481_);
        // Once: 50 ticks cover 100 blocks, more than the 40 of A → B → C, so the camera stops at
        // C.
        TestHost.type(host, "/bcam rail mode once", "/bcam rail start", "wait 50");
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(20, 70, 20)), 0.1);
    }
}
