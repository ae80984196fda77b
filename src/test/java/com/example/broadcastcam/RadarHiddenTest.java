/*
 * Checks when the radar is drawn. It is hidden while spectating, when 298 turns it off and when
 * the GUI is hidden by f_92062_. Looking straight up still draws the panel, but with no dots.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class RadarHiddenTest {

    static boolean drawn(Main host) {
        return host.frame.texts.stream().anyMatch(t -> t.text().equals("§lRADAR"));
    }

    @Test
    void radarHidesWhileSpectatingWhenToggledOffAndWithTheGuiHidden() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        // 290 starts spectating, which hides the radar. The second 290 brings it back.
        TestHost.type(host, "290", "wait 1");
        assertFalse(drawn(host));
        TestHost.type(host, "290", "wait 1");
        assertTrue(drawn(host));
        // 298 turns the radar off. The second press turns it back on before the next check.
        TestHost.type(host, "298", "wait 1");
        assertFalse(drawn(host));
        TestHost.type(host, "298", "wait 1");
        // f_92062_ set to true hides the radar. It is set back to false before the last check.
        host.mc.f_91066_.f_92062_ = true;
        TestHost.type(host, "wait 1");
        assertFalse(drawn(host));
        host.mc.f_91066_.f_92062_ = false;
        // The player's pitch is set to -90 for the straight-up check.
        host.player.m_146926_(-90F);
        TestHost.type(host, "wait 1");
        assertTrue(drawn(host) && RadarTest.dots(host).isEmpty(), "looking straight up: the panel alone");
    }
}
