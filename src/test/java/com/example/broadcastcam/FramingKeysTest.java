/*
 * Checks the framing keys in the follow view while spectating. Held keys move the camera's offset,
 * roll, yaw and zoom, and holding 341 alongside them triples the step. Each offset stops at its
 * limit. Free compose shifts the frame without re-aiming, and in the ARC view the same keys change
 * the orbit. After every test, 269 resets the framing to the default height of 3 above the
 * target's feet.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;
import com.example.broadcastcam.client.SpectatorMode.ViewMode;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FramingKeysTest {

    static final Main host = TestHost.boot(true, "Alice", "Bob");

    @BeforeAll
    static void spectate() {
        TestHost.type(host, "290", "wait 40");
    }

    /**
     * The reset checks y = 67, that is, feet at 64 plus the default height of 3, so a test that
     * leaves other framing makes the next test fail here.
     */
    @AfterEach
    void resetFraming() {
        SpectatorMode.selectViewMode(ViewMode.FOLLOW);
        TestHost.type(host, "269", "wait 40");
        assertEquals(67.0, TestHost.cam(host).f_82480_, 0.1);
    }

    @Test
    void heldKeysMoveTheFramingAndSprintTriplesTheStep() {
        // Ten ticks of 266 raise the offset by 3, from 67 to 70.
        TestHost.type(host, "hold 266 10", "wait 40");
        assertEquals(70.0, TestHost.cam(host).f_82480_, 0.1);
        assertTrue(TestHost.said(host).contains("[action bar] §b锁定居中 [跟随]"));
        // With 341 held, ten ticks of 267 lower it by 9, three times the step: 70 → 61.
        TestHost.type(host, "hold 341 10", "hold 267 10", "wait 40");
        assertEquals(61.0, TestHost.cam(host).f_82480_, 0.1);
        TestHost.type(host, "hold 341 10", "hold 93 10", "wait 11");
        // After the 341 and 93 holds the roll reads 15. A further 93 hold leaves the yaw at 5.
        assertEquals(15.0, host.angles.getRoll(), 1e-6);
        TestHost.type(host, "hold 93 10", "wait 20");
        assertEquals(5.0, host.angles.getYaw(), 0.3);
    }

    @Test
    void offsetsRollAndZoomStopAtTheirLimits() {
        // Ninety-five ticks per key run every value into its cap: a height of 80 above the default
        // 3, a roll of 60 and a field of view of 70 / 8.
        TestHost.type(host, "hold 341 95", "hold 266 95", "hold 93 95", "hold 61 95", "wait 120");
        assertEquals(64.0 + 80.0 + 3.0, TestHost.cam(host).f_82480_, 0.05);
        assertEquals(60.0, host.angles.getRoll(), 1e-6);
        assertEquals(70.0 / 8.0, host.fov.getFOV(), 1e-6);
    }

    @Test
    void freeComposeShiftsTheFrameWithoutReAiming() {
        // 268 turns free compose on, and 262 moves the frame 3 to x = -3 while the yaw stays at 0.
        TestHost.type(host, "268", "hold 262 10", "wait 40");
        assertEquals(-3.0, TestHost.cam(host).f_82479_, 0.1);
        assertEquals(0.0, host.angles.getYaw(), 1.0);
        // Pressing 268 again ends free compose, and the camera re-aims from its shifted spot.
        TestHost.type(host, "268", "wait 30");
        // aimed back at the target's eyes, 3 to the left and 5 ahead
        assertEquals(Math.toDegrees(Math.atan2(-3.0, 5.0)), host.angles.getYaw(), 0.5);
    }

    @Test
    void inTheArcViewTheKeysSetTheOrbit() {
        // The ARC orbit starts 4 above the target's feet, at y = 68.
        SpectatorMode.selectViewMode(ViewMode.ARC);
        TestHost.type(host, "wait 30");
        assertEquals(68.0, TestHost.cam(host).f_82480_, 0.05);
        TestHost.type(host, "hold 266 10", "hold 261 10", "wait 40");
        // PgUp and Delete both feed the orbit's height: 4 + 3 + 5
        assertEquals(76.0, TestHost.cam(host).f_82480_, 0.1);
        // The orbit offsets are reset so they do not carry into other tests.
        SpectatorMode.resetArcCamera();
    }
}
