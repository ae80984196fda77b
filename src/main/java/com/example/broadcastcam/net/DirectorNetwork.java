/*
 * Sets up the single network channel that carries DirectorTrackPacket. register must run once
 * before packets flow, because it binds message id 0 to the packet's encode, decode and handle
 * methods.
 */
package com.example.broadcastcam.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DirectorNetwork {

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both accepted-version predicates return true, so a peer reporting any protocol version is
     * accepted, not only "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("broadcastcam", "director"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(v -> true)
            .serverAcceptedVersions(v -> true)
            .simpleChannel();

    private DirectorNetwork() {}

    public static void register() {
        CHANNEL.registerMessage(
                0,
                DirectorTrackPacket.class,
                DirectorTrackPacket::encode,
                DirectorTrackPacket::decode,
                DirectorTrackPacket::handle
        );
    }
}
