/*
 * Checks the driver and view keys while spectating Alice and Bob. 291 and 295 step the target
 * forward and back and lock manual tracking. 292 and 297 step the view within their categories and
 * move the camera. 293 toggles auto-track, and 75 flips the side view. Spectating starts once for
 * all tests, so each test returns the state it changes.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;
import com.example.broadcastcam.client.SpectatorMode.TrackMode;
import com.example.broadcastcam.client.SpectatorMode.ViewMode;

import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DriverAndViewKeysTest {

    static final Main host = TestHost.boot(true, "Alice", "Bob");

    @BeforeAll
    static void spectate() {
        TestHost.type(host, "290", "wait 2");
    }

    /**
     * The lookup is by display name. orElseThrow fails the test if no such player is loaded.
     */
    static UUID uuidOf(String name) {
        return host.mc.f_91073_.players.stream().filter(p -> p.m_7755_().getString().equals(name))
                .findFirst().orElseThrow().m_20148_();
    }

    @Test
    void nextAndPreviousDriverKeysLockInManualMode() {
        // The track mode is set to CYCLE first, so the test can show that a driver key drops it to
        // MANUAL.
        SpectatorMode.setCurrentTrackMode(TrackMode.CYCLE);
        TestHost.type(host, "291", "wait 1");
        assertEquals(uuidOf("Bob"), SpectatorMode.getTargetPlayer());
        assertEquals(TrackMode.MANUAL, SpectatorMode.getCurrentTrackMode());
        // With two players, a second 291 wraps back to Alice.
        TestHost.type(host, "291", "wait 1");
        assertEquals(uuidOf("Alice"), SpectatorMode.getTargetPlayer());
        TestHost.type(host, "295", "wait 1");
        assertEquals(uuidOf("Bob"), SpectatorMode.getTargetPlayer());
        assertTrue(TestHost.said(host).contains("锁定: Bob"));
        // The extra 295 returns the target to Alice for the later tests.
        TestHost.type(host, "295", "wait 1");
    }

    @Test
    void viewKeysCycleWithinTheirCategoryAndMoveTheCamera() {
        SpectatorMode.selectViewMode(ViewMode.FOLLOW);
        // Two presses of 292 from FOLLOW reach REVERSE.
        TestHost.type(host, "292", "wait 1", "292", "wait 1");
        assertEquals(ViewMode.REVERSE, SpectatorMode.getCurrentViewMode());
        // REVERSE: 14 ahead of the target at (0, 64, 20) and 3 up, cut straight there
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(0, 67, 34)), 0.05);
        assertTrue(TestHost.said(host).contains("赛车视角切换为: 迎面"));

        // 297 moves into GUN_BARREL and then COMMANDER. 292 from COMMANDER lands on FOLLOW.
        TestHost.type(host, "297", "wait 1");
        assertEquals(ViewMode.GUN_BARREL, SpectatorMode.getCurrentViewMode());
        TestHost.type(host, "297", "wait 1");
        assertEquals(ViewMode.COMMANDER, SpectatorMode.getCurrentViewMode());
        TestHost.type(host, "292", "wait 1");
        assertEquals(ViewMode.FOLLOW, SpectatorMode.getCurrentViewMode());
        // From PIT, 292 lands on ARC, and one more press lands on FOLLOW.
        SpectatorMode.selectViewMode(ViewMode.PIT);
        TestHost.type(host, "292", "wait 1");
        assertEquals(ViewMode.ARC, SpectatorMode.getCurrentViewMode());
        TestHost.type(host, "292", "wait 1");
        assertEquals(ViewMode.FOLLOW, SpectatorMode.getCurrentViewMode());
    }

    @Test
    void autoTrackKeyTogglesAndReports() {
        // Auto-track starts on, so the first press turns it off and reports it.
        TestHost.type(host, "293", "wait 1");
        assertTrue(!SpectatorMode.isAutoTrack() && TestHost.said(host).contains("自动追踪: 关闭"));
        TestHost.type(host, "293", "wait 1");
        assertTrue(SpectatorMode.isAutoTrack());
    }

    @Test
    void sideFlipPutsTheSideViewOnTheOtherSide() {
        SpectatorMode.selectViewMode(ViewMode.SIDE);
        // The SIDE view starts at x = -8, beside the target at x = 0.
        TestHost.type(host, "wait 2");
        assertEquals(-8.0, TestHost.cam(host).f_82479_, 0.05);
        // 75 moves the camera to x = +8 over 30 ticks. The second press flips it back before the
        // test ends.
        TestHost.type(host, "75", "wait 30");
        assertEquals(8.0, TestHost.cam(host).f_82479_, 0.05);
        TestHost.type(host, "75", "wait 1");
        SpectatorMode.selectViewMode(ViewMode.FOLLOW);
    }
}
