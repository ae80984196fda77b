// Stand-in of Minecraft 1.20.1's ServerChunkCache (not the game): moving a player makes its client load the
// chunks around the player's server position.
package net.minecraft.server.level;

public class ServerChunkCache {
    /** move */
    public void m_8385_(ServerPlayer player) {
        if (player.f_8906_.clientLevel != null) {
            player.f_8906_.clientLevel.setChunkCenter(player.m_20185_(), player.m_20189_());
        }
    }
}
