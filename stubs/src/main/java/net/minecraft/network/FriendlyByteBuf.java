// Stand-in of Minecraft 1.20.1's FriendlyByteBuf (not the game): the reads and writes the mod calls, on a
// netty byte buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Wraps a buffer held in source, whereas the game's FriendlyByteBuf extends ByteBuf itself.
 */
public class FriendlyByteBuf {
    public final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeBoolean(boolean v) { source.writeBoolean(v); }

    public void writeDouble(double v) { source.writeDouble(v); }

    public void writeFloat(float v) { source.writeFloat(v); }

    public boolean readBoolean() { return source.readBoolean(); }

    public double readDouble() { return source.readDouble(); }

    public float readFloat() { return source.readFloat(); }
}
