// Stand-in of Minecraft 1.20.1's integrated server (not the game): its players, one level, and work queued
// for its thread, run at the start of its next tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    public final ServerLevel level = new ServerLevel();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public PlayerList m_6846_() { return playerList; }

    /**
     * Always queues, even when called on the server thread, where the game runs the task at once.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
