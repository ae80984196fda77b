/*
 * Checks the fallback without the mod's channel: nothing reaches the server, the camera moves at
 * most 7 blocks a tick, and it stays in loaded chunks even when its target or a fixed cam is far
 * away.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class VanillaServerTest {

    @Test
    void withoutTheChannelTheCameraStepsAtMostSevenBlocksAndStaysInLoadedChunks() {
        Main host = TestHost.boot(false, "Alice", "Bob");
        TestHost.type(host, "290", "wait 40", "player Alice 400 64 20");
        assertFalse(host.serverPlayer.m_150110_().f_35934_, "no packet reached the server");
        assertEquals(0.0, host.serverPlayer.m_20182_().m_82554_(new Vec3(0, 64, 0)), 1e-9);

        Vec3 last = TestHost.cam(host);
        // 40 ticks at up to 7 blocks is 280 blocks, enough to reach the edge: with VIEW_DISTANCE
        // 10 in Main, chunk 10 covers x 160 to 175.
        for (int i = 0; i < 40; i++) {
            TestHost.type(host, "wait 1");
            Vec3 cam = TestHost.cam(host);
            assertTrue(cam.m_82554_(last) <= 7.0 + 1e-9, "step " + cam.m_82554_(last));
            assertTrue(host.mc.f_91073_.m_151577_((int) Math.floor(cam.f_82479_), (int) Math.floor(cam.f_82481_)));
            last = cam;
        }
        // chunks 10 either side of the spawn's are loaded: the last loaded column is x = 175
        assertTrue(last.f_82479_ > 170.0 && last.f_82479_ < 176.0, "stopped short: " + last.f_82479_);

        // a cut to a far fixed cam is held to the same step, and still gets there
        TestHost.type(host, "/bcam setcam 0 70 100", "wait 1");
        assertTrue(TestHost.cam(host).m_82554_(last) <= 7.0 + 1e-9, "cut " + TestHost.cam(host).m_82554_(last));
        // The fixed cam is more than 180 blocks from x near 175, so it takes at least 26 steps of
        // 7; 60 ticks leave room to arrive.
        TestHost.type(host, "wait 60");
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(0, 70, 100)), 0.5);
    }
}
