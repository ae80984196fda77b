// Stand-in of Minecraft 1.20.1's Connection (not the game): the client's link to the integrated server,
// with the channels both ends agreed on at login.
package net.minecraft.network;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    /** the player at the server's end */
    public final ServerPlayer player;
    public final Set<ResourceLocation> remoteChannels;

    public Connection(ServerPlayer player, Set<ResourceLocation> remoteChannels) {
        this.player = player;
        this.remoteChannels = remoteChannels;
    }
}
