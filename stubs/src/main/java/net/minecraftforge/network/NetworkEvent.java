// Stand-in of Forge 47's NetworkEvent (not Forge): the context a packet handler gets on the server.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the server's thread, at its next tick. */
        public void enqueueWork(Runnable work) { ServerLifecycleHooks.getCurrentServer().execute(work); }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }
    }
}
