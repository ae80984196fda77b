/*
 * Checks the fade transition. After the 44 presses, a view switch by 292 draws a black fill over
 * the whole 427 × 240 GUI, with an alpha above zero and zero RGB, and eight ticks later no
 * full-screen fill remains.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphics.Fill;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class FadeTest {

    @Test
    void aFadeSwitchBlacksTheScreenOutAndClearsWithinAThirdOfASecond() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "290", "wait 1", "44", "wait 1", "44", "wait 1", "292", "wait 1");
        // The fade is the first fill of the frame, so it lies under every other element.
        Fill black = host.frame.fills.get(0);
        assertEquals(new Fill(0, 0, 427, 240, black.argb()), black);
        // The top byte is the alpha and the low 24 bits are the colour, so this requires
        // translucent or opaque black.
        assertTrue((black.argb() >>> 24) > 0 && (black.argb() & 0xFFFFFF) == 0, Integer.toHexString(black.argb()));
        TestHost.type(host, "wait 8");
        assertFalse(host.frame.fills.stream().anyMatch(f -> f.x2() == 427 && f.y2() == 240));
    }
}
