/*
 * Checks that frames interpolate half-way between ticks and that the pitch eases toward its target
 * instead of jumping.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RenderTest {

    @Test
    void framesInterpolateBetweenTicksAndSmoothTheAngles() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "290");
        Vec3 before = host.serverPlayer.m_20182_();
        for (int i = 0; i < 5; i++) {
            TestHost.type(host, "wait 1");
            Vec3 tick = host.serverPlayer.m_20182_();
            Vec3 half = before.m_82549_(tick).m_82490_(0.5);
            // Main renders each tick's frame at partial tick 0.5, so the camera must be exactly
            // the mid-point of Director's server-side positions before and after that tick.
            assertEquals(0.0, TestHost.cam(host).m_82554_(half), 1e-6);
            before = tick;
        }
        assertTrue(host.angles.getPitch() > 0.5 && host.angles.getPitch() < 14.0, "still turning");
        TestHost.type(host, "wait 40");
        // 15.4 is the follow-view pitch also checked in SpectatorToggleTest; 45 ticks after key
        // 290 it has settled.
        assertEquals(15.4, host.angles.getPitch(), 0.3);
    }
}
