// Stand-in of Minecraft 1.20.1's LocalPlayer (not the game): chat and action-bar lines are printed and kept.
package net.minecraft.client.player;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public LocalPlayer(UUID uuid, String name) {
        super(uuid, name);
    }

    /** displayClientMessage: a chat line, or the action bar when actionBar is true. */
    public void m_5661_(Component message, boolean actionBar) {
        String line = (actionBar ? "[action bar] " : "[chat] ") + message.getString();
        messages.add(line);
        System.out.println(line);
    }

    /** The client sends its flying flag; the server takes it only where the player may fly. */
    @Override
    public void m_6885_() {
        if (remote != null) {
            // Writes straight into the server copy on the calling thread; the game sends a packet
            // that the server thread handles later.
            remote.m_150110_().f_35935_ = m_150110_().f_35935_ && remote.m_150110_().f_35936_;
        }
    }
}
