/*
 * Drives the /bcam client commands on one shared host and reads the chat they produce. It covers
 * placing, cutting to, listing, deleting and leaving fixed cams, refusing bad input, and building
 * a camera rail. Because the host and the mode's state carry over between tests, each test starts
 * by clearing cams and the rail and draining the chat.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;
import com.example.broadcastcam.client.SpectatorMode.TransitionMode;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DirectorCommandsTest {

    /**
     * One host serves every test in this class, so the state a test leaves behind is cleared by
     * clear().
     */
    static final Main host = TestHost.boot(true, "Alice", "Bob");

    @BeforeEach
    void clear() {
        // clearcam and rail clear remove whatever cams and points earlier tests left.
        TestHost.type(host, "/bcam clearcam", "/bcam rail clear");
        // said returns the captured chat and empties it, so each test sees only its own messages.
        TestHost.said(host);
    }

    @Test
    void fixedCamsArePlacedCutToListedAndLeft() {
        // With no arguments the cam goes at the eye height, 65.6. The ~ coordinates resolve from
        // the feet at (0, 64, 0), giving (1, 64, -2).
        TestHost.type(host, "/bcam setcam", "/bcam setcam ~1 ~ ~-2");
        String said = TestHost.said(host);
        assertTrue(said.contains("已放置固定机位 #0 §7(0.0, 65.6, 0.0)"), said);
        assertTrue(said.contains("已放置固定机位 #1 §7(1.0, 64.0, -2.0)"), said);
        assertTrue(said.contains("提示: 按 F1 开启观众模式后即可看到该机位画面"), said);

        // The cam placed last, #1, is the active one, so once spectating has run for 40 ticks the
        // camera sits at (1, 64, -2).
        TestHost.type(host, "290", "wait 40");
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(1, 64, -2)), 0.05);
        TestHost.type(host, "/bcam cam 0", "wait 40");
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(0, 65.62, 0)), 0.05);
        TestHost.said(host);
        TestHost.type(host, "/bcam listcam");
        // listcam numbers the cams from 0 and marks the active one.
        assertEquals("[chat] §e[导播] 固定机位共 2 个:\n[chat] §7  #0 (0.0, 65.6, 0.0) §a<当前>\n"
                + "[chat] §7  #1 (1.0, 64.0, -2.0)", TestHost.said(host));
        TestHost.type(host, "/bcam cam off");
        assertEquals(-1, SpectatorMode.getFixedCamIndex());
        // 290 ends spectating, so the next test starts with it off.
        TestHost.type(host, "290", "wait 1");
    }

    @Test
    void badIndicesSpeedsAndShortRailsAreRefused() {
        // With one cam, index 5 is out of range and the error gives the count of 1. delcam 9 fails
        // without a count.
        TestHost.type(host, "/bcam setcam 0 70 0", "/bcam cam 5", "/bcam delcam 9");
        String said = TestHost.said(host);
        assertTrue(said.contains("§c[导播] 没有编号为 #5 的固定机位 (共 1 个)"), said);
        assertTrue(said.contains("§c[导播] 没有编号为 #9 的固定机位"), said);

        TestHost.type(host, "/bcam cam -1");
        // The integer argument's lower bound of 0 rejects -1 before the command runs, so only the
        // bare parser error appears.
        assertEquals("[chat] §cInteger must not be less than 0, found -1", TestHost.said(host));
        double speed = SpectatorMode.getRailSpeed();
        // Speeds are bounded to 0.2 through 40.0 by the argument parser, so neither value reaches
        // the mode and the speed is unchanged.
        TestHost.type(host, "/bcam rail speed 50", "/bcam rail speed 0.1", "/bcam nothing");
        said = TestHost.said(host);
        assertFalse(said.contains("[导播]"), said);
        assertTrue(said.contains("must not be more than 40.0") && said.contains("must not be less than 0.2")
                && said.contains("Unknown or incomplete command"), said);
        assertEquals(speed, SpectatorMode.getRailSpeed());

        // One waypoint is below the two a rail needs, so start refuses and the rail stays stopped.
        TestHost.type(host, "/bcam rail add 1 2 3", "/bcam rail start");
        assertTrue(TestHost.said(host).contains("§c[导播] 滑轨至少需要 2 个路径点 (当前 1 个)"));
        assertFalse(SpectatorMode.isRailRunning());
    }

    @Test
    void deletingACamBeforeTheActiveOneKeepsTheSameCamActive() {
        // The third cam, #2, is active when placed. Deleting #0 shifts it down to index 1, and it
        // is still the cam at x = 20.
        TestHost.type(host, "/bcam setcam 0 70 0", "/bcam setcam 10 70 0", "/bcam setcam 20 70 0", "/bcam delcam 0");
        assertTrue(TestHost.said(host).contains("已删除固定机位 #0 §7(剩余 2 个)"));
        assertEquals(1, SpectatorMode.getFixedCamIndex());
        assertEquals(20.0, SpectatorMode.getFixedCams().get(1).f_82479_);
    }

    @Test
    void railCommandsBuildRunAndReportThePath() {
        // The first add places #0 at (0, 70, 0). The bare add uses the eye at (0, 65.6, 0) as #1.
        // pingpong is reported as 往返.
        TestHost.type(host, "/bcam rail add 0 70 0", "/bcam rail add", "/bcam rail speed 12.5",
                "/bcam rail mode pingpong", "/bcam rail start", "/bcam rail list");
        String said = TestHost.said(host);
        assertTrue(said.contains("已添加滑轨路径点 #1 §7(0.0, 65.6, 0.0)§a — 共 2 个"), said);
        assertTrue(said.contains("滑轨开始运行 §7(2 点, 12.5 格/秒, 往返)"), said);
        assertTrue(said.contains("滑轨路径共 2 点  速度 12.5 格/秒  模式 往返  §a运行中§e:"), said);
        assertTrue(said.contains("[chat] §7  #0 (0.0, 70.0, 0.0)"), said);
        // stop keeps the points, and list now reports the rail as stopped.
        TestHost.type(host, "/bcam rail stop", "/bcam rail list");
        assertTrue(TestHost.said(host).contains("模式 往返  §7已停止§e:"));
        // The mode is set back to loop before the points are cleared, so the mode does not carry
        // into later tests.
        TestHost.type(host, "/bcam rail mode loop", "/bcam rail clear");
        assertEquals(0, SpectatorMode.railPointCount());
    }

    @Test
    void transitionCommandSetsTheSwitchStyle() {
        TestHost.type(host, "/bcam transition fade");
        assertEquals(TransitionMode.FADE, SpectatorMode.getTransitionMode());
        assertTrue(TestHost.said(host).contains("切镜转场方式: 淡入"));
        // Whatever dolly is taken as, the final cut leaves the mode at CUT.
        TestHost.type(host, "/bcam transition dolly", "/bcam transition cut");
        assertEquals(TransitionMode.CUT, SpectatorMode.getTransitionMode());
    }
}
