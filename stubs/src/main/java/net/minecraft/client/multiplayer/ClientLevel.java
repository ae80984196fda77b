// Stand-in of Minecraft 1.20.1's ClientLevel (not the game): the players, and the chunks loaded within the
// view distance of where the server last placed the local player.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class ClientLevel {
    public final List<Player> players = new CopyOnWriteArrayList<>();
    private final int viewDistance;
    private int centerX, centerZ;

    public ClientLevel(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public List<Player> m_6907_() { return players; }

    public Player m_46003_(UUID id) {
        return players.stream().filter(p -> p.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** Whether the chunk holding block column (x, z) is loaded. */
    public boolean m_151577_(int blockX, int blockZ) {
        // Counts a chunk as loaded when it lies within viewDistance chunks of the last center on
        // both axes; the game asks its chunk cache for a chunk it has received.
        return Math.abs((blockX >> 4) - centerX) <= viewDistance && Math.abs((blockZ >> 4) - centerZ) <= viewDistance;
    }

    /** The server sends the chunks around this position. */
    public void setChunkCenter(double x, double z) {
        centerX = Mth.m_14107_(x) >> 4;
        centerZ = Mth.m_14107_(z) >> 4;
    }
}
