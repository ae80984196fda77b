// Stand-in of Minecraft 1.20.1's ServerLevel (not the game).
package net.minecraft.server.level;

public class ServerLevel {
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerChunkCache m_7726_() { return chunkSource; }
}
