/*
 * Carries one director update from client to server. encode writes an active flag, a position and
 * two angles in a fixed order, and decode reads them back in that same order. handle then moves
 * the work to the server thread and applies the pose or releases the player.
 */
package com.example.broadcastcam.net;

import com.example.broadcastcam.server.DirectorServer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the director's camera pose while spectating (active), or the end of director control.
 */
public class DirectorTrackPacket {

    private final boolean active;
    private final double x, y, z;
    private final float yaw, pitch;

    public DirectorTrackPacket(boolean active, double x, double y, double z, float yaw, float pitch) {
        this.active = active;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The write order must match decode exactly: 1 byte for the flag, 3 × 8 for the position and 2
     * × 4 for the angles, 33 bytes in all.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
    }

    public static DirectorTrackPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads take fields in the order encode
        // wrote them.
        return new DirectorTrackPacket(buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat());
    }

    /** Runs on the server's thread: apply the pose, or release the player. */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork moves the player changes onto the server thread. When active is false the
        // pose fields are carried but not used.
        context.enqueueWork(() -> {
            if (active) {
                DirectorServer.apply(context.getSender(), x, y, z, yaw, pitch);
            } else {
                DirectorServer.release(context.getSender());
            }
        });
        // The packet is marked handled now, before the queued work has run.
        context.setPacketHandled(true);
    }
}
