/*
 * Checks zoom keys outside spectator mode: the FOV is 70 divided by the zoom, and key 269 restores
 * 70.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class ZoomKeysTest {

    @Test
    void zoomKeysNarrowTheFieldOfViewOutsideSpectatorModeAndEndResetsIt() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "hold 61 20", "wait 45");
        // 70 / 1.6 = 43.75; the 20 ticks held up and the 10 ticks held down both match 0.03 per
        // held tick.
        assertEquals(70.0 / 1.6, host.fov.getFOV(), 1e-6);
        TestHost.type(host, "hold 45 10", "wait 35");
        assertEquals(70.0 / 1.3, host.fov.getFOV(), 1e-6);
        TestHost.type(host, "269", "wait 30");
        assertEquals(70.0, host.fov.getFOV(), 1e-6);
    }
}
