/*
 * Checks the radar dots. Each player within range gets a 2 × 2 dot, placed relative to the
 * director's facing and coloured by where the player is. A close player also turns the panel
 * border red, and the red goes when that player leaves.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics.Fill;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class RadarTest {

    /**
     * Blue marks a player ahead, orange a player behind and red a player close by.
     */
    static final int RED = 0xFFFF3030, ORANGE = 0xFFFF9020, BLUE = 0xFF40C0FF;
    // the 88 px panel in the 427 x 240 GUI: centre (377, 190), 36 px for 40 blocks
    static final int CX = 377, CY = 190;

    static List<Fill> dots(Main host) {
        // Dots are recognised by their 2 × 2 size, which no other fill in the frame has.
        return host.frame.fills.stream().filter(f -> f.x2() - f.x1() == 2 && f.y2() - f.y1() == 2).toList();
    }

    @Test
    void dotsShowWhoIsAheadBehindAndCloseByWithinRange() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        // the director stands at (0, 64, 0) facing +z, so +x is on the left
        TestHost.type(host, "player Bob 0 64 -20", "player Cara 5 64 0", "player Dan 0 64 50", "wait 1");
        // Alice, 20 ahead, is 18 px up, in blue. Bob, 20 behind, is 18 px down, in orange. Cara, 5
        // to the left, is 5 × 36 / 40 = 4.5 px, drawn 4 px left, in red. Dan, at 50 blocks, is out
        // of range and has no dot.
        List<Fill> dots = dots(host);
        assertEquals(List.of(new Fill(CX, CY - 18, CX + 2, CY - 16, BLUE), new Fill(CX, CY + 18, CX + 2, CY + 20, ORANGE),
                new Fill(CX - 4, CY, CX - 2, CY + 2, RED)), dots);
        // The red line runs across the panel's top, from 377 - 44 = 333 to 377 + 44 = 421 at y =
        // 190 - 44 = 146.
        assertTrue(host.frame.fills.contains(new Fill(333, 146, 421, 147, RED)), "close-by border");

        TestHost.type(host, "remove Cara", "wait 1");
        // With Cara gone, no red fill remains: neither her dot nor the border.
        assertFalse(host.frame.fills.stream().anyMatch(f -> f.argb() == RED));
    }
}
