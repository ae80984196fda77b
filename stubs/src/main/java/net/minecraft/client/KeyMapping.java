// Stand-in of Minecraft 1.20.1's KeyMapping (not the game): presses counted since the last tick and the
// ticks a key stays held, set by the launcher's input.
package net.minecraft.client;

public class KeyMapping {
    public final String name;
    public final int key;
    public final String category;
    public int clickCount;
    public int heldTicks;

    /**
     * The game's constructor also adds the mapping to static lookup tables; this one registers it
     * nowhere.
     */
    public KeyMapping(String name, int glfwKey, String category) {
        this.name = name;
        this.key = glfwKey;
        this.category = category;
    }

    /** consumeClick: true once per press */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_() { return heldTicks > 0; }
}
