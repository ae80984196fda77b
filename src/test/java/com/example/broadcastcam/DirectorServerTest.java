/*
 * Checks what the server does with the director packets, in a fixed order that relies on state
 * carried over. Spectating sets three ability flags and m_20068_ on the server player and moves it
 * with the camera. Turning spectating off, sixty ticks without an update, or logging out each
 * clear them again.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The order matters: each test starts from the spectating state the one before it left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DirectorServerTest {

    static final Main host = TestHost.boot(true, "Alice", "Bob");
    static final ServerPlayer director = host.serverPlayer;
    /**
     * remoteChannels is the client's record of the channels the server accepts. Test 3 empties it
     * so the client stops sending updates.
     */
    static final Set<ResourceLocation> channels = host.mc.m_91403_().m_104910_().remoteChannels;

    static boolean directed() {
        // "Directed" means all three ability flags and m_20068_ are set. released() requires all
        // four to be clear.
        return director.m_150110_().f_35935_ && director.m_150110_().f_35936_ && director.m_150110_().f_35934_
                && director.m_20068_();
    }

    static boolean released() {
        return !director.m_150110_().f_35935_ && !director.m_150110_().f_35936_ && !director.m_150110_().f_35934_
                && !director.m_20068_();
    }

    @Test
    @Order(1)
    void spectatingPutsTheServerPlayerOnTheCameraAndItsChunksFollow() {
        // After 40 ticks the player sits at the camera, (0, 67, 15). The camera looks down at
        // Alice's eye at about (0, 65.62, 20): atan(1.38 / 5) ≈ 15.4°.
        TestHost.type(host, "290", "wait 40");
        assertTrue(directed());
        assertEquals(0.0, director.m_20182_().m_82554_(new Vec3(0, 67, 15)), 0.05);
        assertEquals(15.4, director.m_146909_(), 1.0);
        // Moving Alice to x = 400 drags the server player along, and the client world answers
        // m_151577_ true for 400, 15.
        TestHost.type(host, "player Alice 400 64 20", "wait 40");
        assertEquals(400.0, director.m_20185_(), 0.5);
        assertTrue(host.mc.f_91073_.m_151577_(400, 15));
    }

    @Test
    @Order(2)
    void spectatorOffRestoresTheSavedAbilities() {
        TestHost.type(host, "290", "wait 1");
        assertTrue(released());
    }

    @Test
    @Order(3)
    void sixtyTicksWithoutAnUpdateRestoreThem() {
        TestHost.type(host, "290", "wait 2");
        assertTrue(directed());
        channels.clear();
        // The player is still held at 55 ticks and released by 65, so the cutoff falls between
        // them, at sixty.
        TestHost.type(host, "wait 55");
        assertTrue(directed());
        TestHost.type(host, "wait 10");
        assertTrue(released());
        // The channel is restored so that test 4 can spectate again.
        channels.add(new ResourceLocation("broadcastcam", "director"));
    }

    @Test
    @Order(4)
    void loggingOutReleasesThePlayer() {
        // Spectating is still on from test 3. Two ticks of updates make the player directed again
        // before the quit.
        TestHost.type(host, "wait 2");
        assertTrue(directed());
        TestHost.type(host, "quit");
        assertTrue(released());
    }
}
