// Stand-in of Minecraft 1.20.1's GuiGraphics (not the game): it draws nothing and keeps what was drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public record Fill(int x1, int y1, int x2, int y2, int argb) {
        @Override
        public String toString() { return String.format("fill %d %d %d %d #%08X", x1, y1, x2, y2, argb); }
    }

    public record Text(String text, int x, int y, int rgb) {
        @Override
        public String toString() { return String.format("text %d %d #%06X %s", x, y, rgb & 0xFFFFFF, text); }
    }

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { fills.add(new Fill(x1, y1, x2, y2, argb)); }

    /**
     * Ignores the font and returns nothing; the game's drawString draws with a shadow and returns
     * an int.
     */
    public void m_280488_(Font font, String text, int x, int y, int rgb) { texts.add(new Text(text, x, y, rgb)); }
}
