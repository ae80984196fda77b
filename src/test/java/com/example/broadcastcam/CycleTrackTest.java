/*
 * Checks the cycle track mode. After spectating starts, the 294 key switches to the next driver at
 * once and again once ten seconds have passed. A second press of 294 returns to manual tracking.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;
import com.example.broadcastcam.client.SpectatorMode.TrackMode;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class CycleTrackTest {

    @Test
    void cycleModeMovesToTheNextDriverAtOnceThenEveryTenSeconds() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        // 290 starts spectating and 294 turns on cycling, which moves from Alice to Bob straight
        // away.
        TestHost.type(host, "290", "wait 1", "294", "wait 1");
        assertEquals(TrackMode.CYCLE, SpectatorMode.getCurrentTrackMode());
        assertTrue(TestHost.said(host).contains("切换到: Bob"));
        // About 182 ticks after the first switch is still short of the 200 ticks in ten seconds,
        // so nothing is announced yet.
        TestHost.type(host, "wait 180");
        assertTrue(TestHost.said(host).isEmpty());
        // Thirty more ticks pass 200, and the cycle wraps from Bob back to Alice.
        TestHost.type(host, "wait 30");
        assertTrue(TestHost.said(host).contains("切换到: Alice"));
        TestHost.type(host, "294", "wait 1");
        assertEquals(TrackMode.MANUAL, SpectatorMode.getCurrentTrackMode());
    }
}
