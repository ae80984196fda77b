/*
 * Boots the mod by registering the director network channel on every side and, on a client only,
 * hooking KeyBindings::register to the mod event bus's key-mapping event.
 */
package com.example.broadcastcam;

import com.example.broadcastcam.client.KeyBindings;
import com.example.broadcastcam.net.DirectorNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * The mod's entry point. Key mappings are added on the client only, so a dedicated server never loads the
 * client classes; the director channel is registered on both sides.
 */
@Mod("broadcastcam")
public class BroadcastCam {

    public BroadcastCam() {
        // The side check comes before any reference to KeyBindings, so a dedicated server never
        // adds the listener.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    EventPriority.NORMAL, false, RegisterKeyMappingsEvent.class, KeyBindings::register);
        }
        // This runs on both sides because the track packet is sent by the client and handled by
        // the server.
        DirectorNetwork.register();
    }
}
