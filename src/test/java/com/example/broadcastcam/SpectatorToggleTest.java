/*
 * Turns spectator mode on and off with key 290 and checks both states: on, it reports, follows
 * Alice, forces first person and sets Director's flags; off, it restores the earlier camera type,
 * Director's exact position at (0, 64, 0) and clears the flags again.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SpectatorToggleTest {

    @Test
    void f1FollowsTheFirstOtherPlayerAndF1AgainRestoresThePlayer() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        // Third person is set beforehand so that restoring it afterwards can be told apart from
        // the first person forced while the mode is on.
        host.mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        TestHost.type(host, "290", "wait 40");
        assertTrue(SpectatorMode.isActive());
        String said = TestHost.said(host);
        assertTrue(said.contains("[chat] §b[导播] 观众模式已开启"), said);
        assertTrue(said.contains("已锁定: Alice"), said);
        assertEquals(CameraType.FIRST_PERSON, host.mc.f_91066_.m_92176_());
        assertTrue(host.player.m_150110_().f_35935_ && host.player.m_150110_().f_35934_ && host.player.m_20068_());
        // FOLLOW: 5 behind and 3 above the target at (0, 64, 20), looking down at its eyes
        Vec3 cam = TestHost.cam(host);
        assertEquals(0.0, cam.f_82479_, 0.05);
        assertEquals(67.0, cam.f_82480_, 0.05);
        assertEquals(15.0, cam.f_82481_, 0.05);
        // Main places Alice at (0, 64, 20), so the camera is at (0, 67, 15); its eyes at 65.62 lie
        // 1.38 below the camera over 5 blocks, and atan(1.38 / 5) gives 15.4 degrees.
        assertEquals(15.4, host.angles.getPitch(), 0.3);

        TestHost.type(host, "290", "wait 1");
        assertFalse(SpectatorMode.isActive());
        assertTrue(TestHost.said(host).contains("观众模式已关闭"));
        assertEquals(CameraType.THIRD_PERSON_BACK, host.mc.f_91066_.m_92176_());
        assertEquals(0.0, host.player.m_20182_().m_82554_(new Vec3(0, 64, 0)), 1e-9);
        assertFalse(host.player.m_150110_().f_35935_ || host.player.m_150110_().f_35936_
                || host.player.m_150110_().f_35934_ || host.player.m_20068_());
    }
}
