// Stand-in of the game's client launcher (not the game): it plays the part of Minecraft 1.20.1 and Forge 47
// for this mod in one JVM, as single-player does. It loads the mod the way Forge does, starts an integrated
// server with the local player ("Director") and the other players, runs 20 ticks a second with a render
// frame in each, and takes typed input a line at a time (HELP below). The tests boot this same class.
package net.minecraft.client.main;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The game's Main has only a static main that parses launch options and hands over to the client's
 * own loop; here an instance is the whole game, ticked by main or by the tests through input.
 */
public class Main {
    public static final String HELP = "input, a line at a time: <key code> (press) | hold <key code> <ticks>"
            + " | /<client command> | player <name> <x> <y> <z> [yaw] (add or move) | remove <name>"
            + " | wait <ticks> | pose | frame | quit";
    private static final int VIEW_DISTANCE = 10;
    private static final long TICK_NANOS = 50_000_000L;

    public final Minecraft mc = Minecraft.m_91087_();
    public final MinecraftServer server = new MinecraftServer();
    public final LocalPlayer player = new LocalPlayer(uuid("Director"), "Director");
    public final ServerPlayer serverPlayer;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public ViewportEvent.ComputeCameraAngles angles;
    public ViewportEvent.ComputeFov fov;
    public GuiGraphics frame;
    public boolean running = true;
    private long nextTick = System.nanoTime();

    /** Arguments: the other players' names; --vanilla-server starts a server without the mod's channel. */
    public static void main(String[] args) throws Exception {
        List<String> names = new ArrayList<>(List.of(args));
        boolean vanilla = names.remove("--vanilla-server");
        Main host = new Main(!vanilla, names.toArray(String[]::new));
        System.out.println(HELP);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (host.running) {
            String line = lines.poll();
            if (line != null) host.input(line);
            else host.tick();
        }
        System.exit(0);
    }

    public Main(boolean serverHasChannel, String... others) throws Exception {
        loadMod();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(mc.f_91066_));
        ServerLifecycleHooks.handleServerAboutToStart(server);
        mc.f_91073_ = new ClientLevel(VIEW_DISTANCE);
        serverPlayer = join(player);
        serverPlayer.f_8906_.clientLevel = mc.f_91073_;
        place("Director", 0, 64, 0, 0);
        mc.f_91074_ = player;
        mc.connection = new ClientPacketListener(new Connection(serverPlayer,
                serverHasChannel ? NetworkRegistry.agreedChannels() : Set.of()));
        for (int i = 0; i < others.length; i++) place(others[i], 4 * i, 64, 20, 0);
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
        frame(1.0F);
    }

    /**
     * As Forge does: each META-INF/mods.toml on the class path names the mods whose classes lie beside it;
     * their @Mod classes are constructed, then each @Mod.EventBusSubscriber of the same mod id and the
     * client's Dist is attached to its bus.
     */
    private static void loadMod() throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Set<String> ids = new HashSet<>();
            // Forge parses the whole file with a TOML parser; here a regex over the text before
            // the first [[dependencies finds the mod ids.
            String toml = new String(url.openStream().readAllBytes(), UTF_8).split("\\[\\[dependencies")[0];
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            while (m.find()) ids.add(m.group(1));
            Path root = Paths.get(url.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(f).toString().replace(File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                }
            }
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && ids.contains(mod.value())) c.getConstructor().newInstance();
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (s == null || !ids.contains(s.modid()) || !Arrays.asList(s.value()).contains(FMLEnvironment.dist)) continue;
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.get().getModEventBus()
                        : MinecraftForge.EVENT_BUS).register(c);
            }
        }
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    /** A player logs in: its ServerPlayer on the server, its copy in the client's level. */
    private ServerPlayer join(Player client) {
        ServerPlayer sp = new ServerPlayer(server.level, client.m_20148_(), client.m_7755_().getString());
        sp.remote = client;
        client.remote = sp;
        server.m_6846_().players.put(sp.m_20148_(), sp);
        mc.f_91073_.players.add(client);
        return sp;
    }

    /** Adds a player, or moves one, on both sides; the server places it and its chunks follow. */
    public void place(String name, double x, double y, double z, float yaw) {
        ServerPlayer sp = server.m_6846_().m_11259_(uuid(name));
        if (sp == null) sp = join(new Player(uuid(name), name));
        for (Player p : List.of(sp, sp.remote)) {
            p.m_6034_(x, y, z);
            p.m_146922_(yaw);
        }
        server.level.m_7726_().m_8385_(sp);
    }

    public void remove(String name) {
        ServerPlayer sp = server.m_6846_().m_11259_(uuid(name));
        if (sp == null) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(sp));
        server.m_6846_().players.remove(sp.m_20148_());
        mc.f_91073_.players.remove(sp.remote);
    }

    /** The local player logs out and the game stops. */
    public void quit() {
        remove(player.m_7755_().getString());
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.connection = null;
        running = false;
    }

    public void input(String line) {
        String in = line.trim();
        if (in.startsWith("/")) {
            command(in.substring(1));
            return;
        }
        String[] w = in.split("\\s+");
        int wait = 0;
        try {
            switch (w[0]) {
                case "" -> { }
                case "hold" -> press(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                case "wait" -> wait = Integer.parseInt(w[1]);
                case "player" -> place(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        w.length > 5 ? Float.parseFloat(w[5]) : 0F);
                case "remove" -> remove(w[1]);
                case "pose" -> System.out.println(pose());
                case "frame" -> Stream.concat(frame.fills.stream(), frame.texts.stream()).forEach(System.out::println);
                case "quit" -> quit();
                default -> press(Integer.parseInt(w[0]), 1);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println(HELP);
        }
        for (; wait > 0 && running; wait--) tick();
    }

    /** A press counts once and holds the key through the next tick; a hold keeps it down for n ticks. */
    private void press(int code, int ticks) {
        for (KeyMapping k : mc.f_91066_.keyMappings) {
            if (k.key == code) {
                k.clickCount++;
                k.heldTicks = Math.max(k.heldTicks, ticks);
            }
        }
    }

    /** A client command, run as the local player; a refusal of the parser shows in chat. */
    private void command(String text) {
        CommandSourceStack source = new CommandSourceStack(player, player.m_20182_(), c -> player.m_5661_(c, false));
        try {
            commands.execute(text, source);
        } catch (CommandSyntaxException e) {
            player.m_5661_(Component.m_237113_("§c" + e.getMessage()), false);
        }
    }

    public String pose() {
        Vec3 p = player.m_20182_();
        return String.format("pose %.2f %.2f %.2f yaw %.1f pitch %.1f roll %.1f fov %.1f", p.f_82479_, p.f_82480_,
                p.f_82481_, angles.getYaw(), angles.getPitch(), angles.getRoll(), fov.getFOV());
    }

    /** One tick of the client, then of the server, then a render frame half-way to the next tick. */
    public void tick() {
        sleepUntil(nextTick);
        // After a stall the schedule restarts from now, so missed ticks are dropped; the game runs
        // up to 10 ticks in one frame to catch up.
        nextTick = Math.max(nextTick + TICK_NANOS, System.nanoTime());
        mc.runAllTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        for (KeyMapping k : mc.f_91066_.keyMappings) {
            if (k.heldTicks > 0) k.heldTicks--;
        }
        // The integrated server ticks here on the same thread, after the client; in the game it
        // runs on its own thread alongside the client.
        server.tick();
        sleepUntil(nextTick - TICK_NANOS / 2);
        frame(0.5F);
    }

    private void frame(float partialTick) {
        // The game renders as many frames as it can, each at its own partial tick between 0 and 1;
        // here there is one frame per tick at 0.5, plus one at 1.0 while booting.
        if (mc.f_91074_ == null) return;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        angles = new ViewportEvent.ComputeCameraAngles(player.m_146908_(), player.m_146909_(), 0F);
        MinecraftForge.EVENT_BUS.post(angles);
        // Always 70 here; the game starts ComputeFov from the FOV option and the player's FOV
        // modifiers.
        fov = new ViewportEvent.ComputeFov(70.0);
        MinecraftForge.EVENT_BUS.post(fov);
        GuiGraphics g = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        frame = g;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }

    private static void sleepUntil(long nanos) {
        long left = nanos - System.nanoTime();
        if (left > 0) {
            try {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
