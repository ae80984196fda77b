/*
 * Checks the fixed-cam keys. 39 places a cam at the eye, and the camera stays there and only turns
 * toward the target. Holding 260 and 93 offsets the aim. 92 steps through the cams, with "no cam"
 * (-1) in the cycle, and 59 toggles between no cam and the last active one.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FixedCamKeysTest {

    @Test
    void placeCycleToggleAndAimFixedCamsByKey() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "39", "wait 1");
        String said = TestHost.said(host);
        assertTrue(said.contains("已放置固定机位 #0 §7(0.0, 65.6, 0.0)"), said);
        assertTrue(said.contains("按 F1 开启观众模式即可看到该机位画面"), said);

        // the camera stays at the eye it was placed at and only turns toward the target
        TestHost.type(host, "290", "wait 40");
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(0, 65.62, 0)), 0.05);
        assertEquals(0.0, host.angles.getYaw(), 0.3);
        assertEquals(0.0, host.angles.getPitch(), 0.3);
        // Ten ticks of each key shift the aim by 5°: pitch to -5 and yaw to +5.
        TestHost.type(host, "hold 260 10", "hold 93 10", "wait 30");
        assertEquals(-5.0, host.angles.getPitch(), 0.3);
        assertEquals(5.0, host.angles.getYaw(), 0.3);

        // A cam placed by command becomes the active one, index 1.
        TestHost.type(host, "/bcam setcam 10 70 10");
        assertEquals(1, SpectatorMode.getFixedCamIndex());
        // 92 steps 1 → -1 → 0 → 1, so "no cam" sits between the last cam and the first.
        TestHost.type(host, "92", "wait 1");
        assertEquals(-1, SpectatorMode.getFixedCamIndex());
        TestHost.type(host, "92", "wait 1", "92", "wait 1");
        assertEquals(1, SpectatorMode.getFixedCamIndex());
        // 59 turns the cam off and back on to the same index, 1.
        TestHost.type(host, "59", "wait 1");
        assertEquals(-1, SpectatorMode.getFixedCamIndex());
        TestHost.type(host, "59", "wait 1");
        assertEquals(1, SpectatorMode.getFixedCamIndex());
        // Forty ticks let the camera settle at the active cam's position.
        TestHost.type(host, "wait 40");
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(10, 70, 10)), 0.05);
    }
}
