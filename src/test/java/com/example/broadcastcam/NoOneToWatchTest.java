/*
 * Checks the edge cases with no one else to watch. Alone, 290 only reports that there is no other
 * player, and once the world is left the radar and spectating keys change nothing.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.RadarHudRenderer;
import com.example.broadcastcam.client.SpectatorMode;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class NoOneToWatchTest {

    @Test
    void f1AloneSaysThereIsNoOneToWatchAndKeysDoNothingWithoutAWorld() {
        // No player names are given, so the host has only the local player.
        Main host = TestHost.boot(true);
        TestHost.type(host, "290", "wait 1");
        assertTrue(TestHost.said(host).contains("当前没有其他玩家可观战"));
        // After quit there is no world, so neither 298 nor 290 changes anything: the radar stays
        // enabled and spectating stays off.
        TestHost.type(host, "290", "wait 1", "quit", "298", "290", "wait 1");
        assertTrue(RadarHudRenderer.isEnabled());
        assertFalse(SpectatorMode.isActive());
    }
}
