// Stand-in of Minecraft 1.20.1's PlayerList (not the game).
package net.minecraft.server.players;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final Map<UUID, ServerPlayer> players = new ConcurrentHashMap<>();

    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) { return players.get(id); }
}
