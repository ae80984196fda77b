// Stand-in of Minecraft 1.20.1's ServerGamePacketListenerImpl (not the game): the server's end of a
// player's connection, and the client level at the other end (null for players with no client here).
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public ClientLevel clientLevel;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** teleport: places the player on the server */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        // Only moves the server copy; the game also sends the new position to the client.
        player.m_6034_(x, y, z);
        player.m_146922_(yaw);
        player.m_146926_(pitch);
    }
}
