// Stand-in of Minecraft 1.20.1's Font (not the game): 6 px a character, formatting codes take no width.
package net.minecraft.client.gui;

public class Font {
    public int m_92895_(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }
}
