/*
 * Checks the top overlay. It shows the driver, the shot and the track mode separated by bars,
 * centred on a translucent box. The shot names the active fixed cam or the running rail when there
 * is one, and 296 hides the overlay.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphics.Fill;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class OverlayTest {

    /**
     * Returns an empty string when nothing is drawn, so a hidden overlay compares equal to "".
     */
    static String overlay(Main host) {
        return host.frame.texts.isEmpty() ? "" : host.frame.texts.get(0).text();
    }

    @Test
    void overlayNamesTheDriverTheShotAndTheTrackMode() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "290", "wait 1");
        String line = "§b● §fAlice  §7|  §f跟随  §7|  §f手动";
        assertEquals(line, overlay(host));
        // The box is the text width plus 20. It is centred in the 427-wide GUI and spans y = 6 to
        // 24.
        int box = host.mc.f_91062_.m_92895_(line) + 20;
        assertTrue(host.frame.fills.contains(new Fill((427 - box) / 2, 6, (427 - box) / 2 + box, 24, 0x90000000)));

        TestHost.type(host, "/bcam setcam 0 70 0", "wait 1");
        // An active fixed cam replaces the view name in the middle field.
        assertEquals("§b● §fAlice  §7|  §f§e固定机位 #0§f  §7|  §f手动", overlay(host));
        TestHost.type(host, "/bcam rail add 0 70 0", "/bcam rail add 9 70 0", "/bcam rail start", "wait 1");
        // A running rail takes over the field and shows its mode, loop, since none was set.
        assertEquals("§b● §fAlice  §7|  §f§d滑轨 循环§f  §7|  §f手动", overlay(host));
        TestHost.type(host, "296", "wait 1");
        assertEquals("", overlay(host));
    }
}
