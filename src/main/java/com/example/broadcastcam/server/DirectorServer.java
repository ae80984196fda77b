/*
 * Moves a player to the poses it is given and hands control back once updates stop. On the first
 * apply for a player, its current flags are copied into a State keyed by m_20148_(). Every apply
 * stamps the current tick. onServerTick advances that counter and restores players whose stamp is
 * more than TIMEOUT_TICKS old. onLogout restores on disconnect. The static directors map and
 * serverTick are shared by all these paths.
 */
package com.example.broadcastcam.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "broadcastcam")
public final class DirectorServer {

    // Player state saved before director control began, restored on release.
    private static final class State {
        boolean savedFlying;
        boolean savedMayFly;
        boolean savedInvulnerable;
        boolean savedNoGravity;
        long lastUpdateTick;
    }

    /**
     * A player is released once serverTick minus its stamp exceeds 60: stamped at 100, still held
     * at 160, released at 161.
     */
    private static final int TIMEOUT_TICKS = 20 * 3;

    private static final Map<UUID, State> directors = new HashMap<>();

    private static long serverTick = 0L;

    private DirectorServer() {}

    public static void apply(ServerPlayer player, double x, double y, double z, float yaw, float pitch) {
        State s = directors.get(player.m_20148_());
        // Only the first call snapshots the flags; later calls reuse the State, so release
        // restores the original values rather than the forced true ones.
        if (s == null) {
            s = new State();
            s.savedFlying = player.m_150110_().f_35935_;
            s.savedMayFly = player.m_150110_().f_35936_;
            s.savedInvulnerable = player.m_150110_().f_35934_;
            s.savedNoGravity = player.m_20068_();
            directors.put(player.m_20148_(), s);

            player.m_150110_().f_35936_ = true;
            player.m_150110_().f_35935_ = true;
            player.m_150110_().f_35934_ = true;
            player.m_6885_();
            player.m_20242_(true);
        }

        // Refreshing the stamp on every call is what keeps the timeout in onServerTick from
        // firing.
        s.lastUpdateTick = serverTick;

        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_8906_.m_9774_(x, y, z, yaw, pitch);
        player.m_284548_().m_7726_().m_8385_(player);
    }

    public static void release(ServerPlayer player) {
        // remove yields null for a player never held, so calling release repeatedly or for any
        // player does nothing extra.
        State s = directors.remove(player.m_20148_());
        if (s == null) {
            return;
        }
        restore(player, s);
    }

    private static void restore(ServerPlayer player, State s) {
        player.m_150110_().f_35935_ = s.savedFlying;
        player.m_150110_().f_35936_ = s.savedMayFly;
        player.m_150110_().f_35934_ = s.savedInvulnerable;
        player.m_6885_();
        player.m_20242_(s.savedNoGravity);
        player.m_20334_(0.0D, 0.0D, 0.0D);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        // Counting only END phases advances serverTick once per server tick, even while the map is
        // empty.
        serverTick++;
        if (directors.isEmpty()) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // Release directors that have not been updated within the timeout.
        Iterator<Map.Entry<UUID, State>> it = directors.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, State> en = it.next();
            if (serverTick - en.getValue().lastUpdateTick > TIMEOUT_TICKS) {
                State s = en.getValue();
                // Removing through the iterator lets entries be dropped while the map is being
                // walked.
                it.remove();

                ServerPlayer player = server.m_6846_().m_11259_(en.getKey());
                // When the lookup returns null the State is still discarded, so those saved flags
                // are never applied later.
                if (player != null) {
                    restore(player, s);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            release(sp);
        }
    }
}
