/*
 * Checks that the public SpectatorMode methods act on the same state as the keys. Selecting a
 * player by index locks manual tracking. Setting the target or the view leaves the key cycles
 * working. resetFixedCamAim undoes an aim offset, and the camera smoothness is capped.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.broadcastcam.client.SpectatorMode;
import com.example.broadcastcam.client.SpectatorMode.TrackMode;
import com.example.broadcastcam.client.SpectatorMode.ViewMode;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class PublicCallsTest {

    @Test
    void callsNoKeyUsesActOnTheStateTheKeysUse() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "290", "wait 1");
        SpectatorMode.setCurrentTrackMode(TrackMode.CYCLE);
        // Index 99 lies past the two players and still lands on Bob, index 1, and it switches the
        // track mode to MANUAL.
        SpectatorMode.selectPlayerByIndex(99);
        assertEquals(TrackMode.MANUAL, SpectatorMode.getCurrentTrackMode());
        var bob = SpectatorMode.getTargetPlayer();
        assertEquals("Bob", host.mc.f_91073_.m_46003_(bob).m_7755_().getString());
        // 291 moves to Alice. Setting the same target again must not disturb the next 291, which
        // returns to Bob.
        TestHost.type(host, "291", "wait 1");
        SpectatorMode.setTargetPlayer(SpectatorMode.getTargetPlayer());
        TestHost.type(host, "291", "wait 1");
        assertEquals(bob, SpectatorMode.getTargetPlayer());

        // After the view is set by call to ARC, 292 continues from there to FOLLOW.
        SpectatorMode.setCurrentViewMode(ViewMode.ARC);
        TestHost.type(host, "292", "wait 1");
        assertEquals(ViewMode.FOLLOW, SpectatorMode.getCurrentViewMode());

        // 39 places a fixed cam. Ten ticks of 260 pitch it by -5°, and resetFixedCamAim brings it
        // back.
        TestHost.type(host, "39", "wait 30");
        float pitch = host.angles.getPitch();
        TestHost.type(host, "hold 260 10", "wait 30");
        assertEquals(pitch - 5.0, host.angles.getPitch(), 0.3);
        SpectatorMode.resetFixedCamAim();
        TestHost.type(host, "wait 30");
        assertEquals(pitch, host.angles.getPitch(), 0.3);

        SpectatorMode.setCameraSmoothness(5.0);
        // 5.0 is cut down to the upper bound of 0.99.
        assertEquals(0.99, SpectatorMode.getCameraSmoothness());
    }
}
