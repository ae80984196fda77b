// Stand-in of Minecraft 1.20.1's Minecraft (not the game): the client's state as the mod reads it, and its
// task queue, run on the client thread at the next tick.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    public ClientPacketListener connection;
    private final Window window = new Window(427, 240);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft m_91087_() { return INSTANCE; }

    public Window m_91268_() { return window; }

    public ClientPacketListener m_91403_() { return connection; }

    /**
     * Always queued until runAllTasks; the game's execute runs a task at once when called on the
     * client thread outside other tasks.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
