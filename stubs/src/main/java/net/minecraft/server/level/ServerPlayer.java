// Stand-in of Minecraft 1.20.1's ServerPlayer (not the game): onUpdateAbilities sends the abilities to the
// player's client copy.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(uuid, name);
        this.level = level;
    }

    public ServerLevel m_284548_() { return level; }

    @Override
    public void m_6885_() {
        // Copies at once, and only these three flags; the game sends a packet that the client
        // applies later.
        if (remote != null) {
            Abilities from = m_150110_(), to = remote.m_150110_();
            to.f_35934_ = from.f_35934_;
            to.f_35935_ = from.f_35935_;
            to.f_35936_ = from.f_35936_;
        }
    }
}
