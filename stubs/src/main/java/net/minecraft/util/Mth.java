// Stand-in of Minecraft 1.20.1's Mth (not the game): the helpers the mod calls.
package net.minecraft.util;

public class Mth {
    /** floor to int */
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    /** clamp */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    /** lerp(delta, start, end) */
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }
}
