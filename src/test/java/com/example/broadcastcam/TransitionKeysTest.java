/*
 * Checks shot transitions: with CUT, the view that key 292 brings is in place on the next tick;
 * key 44 switches to DOLLY, after which the next 292 shot is reached gradually instead of at once.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;
import com.example.broadcastcam.client.SpectatorMode.TransitionMode;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class TransitionKeysTest {

    @Test
    void cutSnapsToTheNewShotAndDollyGlidesThereOverSevenTenthsOfASecond() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "290", "wait 40", "292", "wait 1");
        // COCKPIT, cut: at the target's eyes, 0.35 ahead and 0.1 up, at once
        assertEquals(65.72, TestHost.cam(host).f_82480_, 1e-6);
        // Cut arithmetic: Alice at (0, 64, 20) has its eyes at 65.62, so 0.1 up gives 65.72, and
        // 0.35 ahead of 20 gives 20.35.
        assertEquals(20.35, TestHost.cam(host).f_82481_, 1e-6);

        TestHost.type(host, "44", "wait 1");
        assertEquals(TransitionMode.DOLLY, SpectatorMode.getTransitionMode());
        assertTrue(TestHost.said(host).contains("转场方式: 推轨"));
        TestHost.type(host, "292", "wait 2");
        assertTrue(TestHost.cam(host).f_82481_ < 23.0, "the dolly has barely left");
        TestHost.type(host, "wait 40");
        assertEquals(34.0, TestHost.cam(host).f_82481_, 0.1);

        TestHost.type(host, "44", "wait 1", "44", "wait 1");
        assertEquals(TransitionMode.CUT, SpectatorMode.getTransitionMode());
    }
}
