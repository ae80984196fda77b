/*
 * Thin helpers over Main for the tests: boot a host, feed it input lines, and read back chat and
 * the rendered camera position.
 */
package com.example.broadcastcam;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;

/** Boots the stand-in's launcher as the game starts it, and types into it. */
final class TestHost {

    private TestHost() {}

    static Main boot(boolean serverHasChannel, String... others) {
        try {
            return new Main(serverHasChannel, others);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void type(Main host, String... lines) {
        // Lines go through Main.input, so each "wait n" runs n ticks in real time, about 50 ms a
        // tick.
        for (String line : lines) host.input(line);
    }

    /** Chat and action-bar lines since the last call. */
    static String said(Main host) {
        String all = String.join("\n", host.player.messages);
        // Clearing makes each call return only the lines since the previous call, so a test can
        // check for a message that follows a given action.
        host.player.messages.clear();
        return all;
    }

    /** Where the camera (the local player) was rendered in the last frame. */
    static Vec3 cam(Main host) {
        return host.player.m_20182_();
    }
}
