// Stand-in of Minecraft 1.20.1's Component (not the game): plain literal text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** literal */
    static Component m_237113_(String text) { return () -> text; }
}
