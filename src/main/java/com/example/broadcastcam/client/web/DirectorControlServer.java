/*
 * Serves a small browser control panel for SpectatorMode over HTTP and keeps it in step with the
 * game. start() binds the first free port in a fixed range and routes "/" to an inline HTML page,
 * "/api/state" to a cached JSON snapshot and "/api/action" to commands, while openDirectorPanel()
 * starts it on demand and opens the page locally. The client tick handler rebuilds that snapshot
 * at most every 250 ms into the volatile stateJson, which the HTTP thread only reads. Actions
 * travel the other way and are handed to Minecraft.m_91087_() through execute. The page script
 * polls the state, redraws on change and fires actions from its buttons.
 */
package com.example.broadcastcam.client.web;

import com.example.broadcastcam.client.SpectatorMode;
import com.example.broadcastcam.client.SpectatorMode.TrackMode;
import com.example.broadcastcam.client.SpectatorMode.ViewMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 导播台网页控制服务：在 7788–7798 中第一个空闲端口上监听所有网卡，局域网内可访问。
 */
@Mod.EventBusSubscriber(modid = "broadcastcam", value = Dist.CLIENT)
public class DirectorControlServer {

    /**
     * Inclusive range scanned by start(), which is eleven ports from 7788 through 7798; if 7788
     * and 7789 are taken, the server ends up on 7790.
     */
    private static final int PORT_START = 7788;
    private static final int PORT_END = 7798;
    /**
     * Minimum gap between snapshot rebuilds in onClientTick, half the page's 500 ms poll period,
     * so consecutive polls usually see a fresh snapshot.
     */
    private static final long STATE_INTERVAL_MS = 250;
    private static final String BIND_HOST = "0.0.0.0";

    /**
     * server and boundPort are read and written inside synchronized methods; boundPort is -1
     * whenever server is null, which getBaseUrl turns into an empty string meaning not running.
     */
    private static HttpServer server = null;
    private static int boundPort = -1;
    /**
     * Last JSON from buildState, written on the tick thread and read on the HTTP thread, hence
     * volatile. It holds "{}" until the first tick after start, which the page renders as NO WORLD
     * because inWorld is missing.
     */
    private static volatile String stateJson = "{}";
    /**
     * Only touched from onClientTick; the initial 0 makes the first tick after start rebuild
     * immediately.
     */
    private static long lastStateUpdate = 0;
    /**
     * Filled by start(); if no address was found then, getLanBaseUrl runs detection again on each
     * call.
     */
    private static volatile String lanHost = null;

    public static synchronized boolean isRunning() {
        return server != null;
    }

    public static synchronized String getBaseUrl() {
        // Loopback URL for a browser on this machine; the empty result when unbound is what
        // openDirectorPanel reads as a failed start.
        return boundPort > 0 ? "http://127.0.0.1:" + boundPort : "";
    }

    public static synchronized String getLanBaseUrl() {
        if (boundPort <= 0) return "";
        // When no LAN address exists this returns the loopback URL, and openDirectorPanel compares
        // the two to decide whether to print the LAN line.
        String host = lanHost != null ? lanHost : detectLanHost();
        if (host == null) return getBaseUrl();
        return "http://" + host + ":" + boundPort;
    }

    public static synchronized void start() {
        // Calling start again while running does nothing.
        if (server != null) return;
        // Each attempt builds a fresh server; HttpServer.create throws IOException when the port
        // is busy and the loop moves on. If all eleven ports fail, server stays null and boundPort
        // stays -1.
        for (int port = PORT_START; port <= PORT_END; port++) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(BIND_HOST, port), 0);
                s.createContext("/", DirectorControlServer::handleDirectorPage);
                s.createContext("/api/state", DirectorControlServer::handleState);
                s.createContext("/api/action", DirectorControlServer::handleAction);
                // One daemon worker serves requests one at a time and won't keep the JVM alive on
                // exit; stop() casts the executor back to ExecutorService to shut it down.
                s.setExecutor(Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "broadcastcam-http");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                // The fields are set only after bind and start succeed, so a failed port leaves
                // the previous state untouched.
                server = s;
                boundPort = port;
                lanHost = detectLanHost();
                return;
            } catch (IOException e) {
                // try next port
            }
        }
    }

    /** 取第一块已启用、非回环、非虚拟网卡上的 IPv4 局域网地址；没有则返回 null。 */
    private static String detectLanHost() {
        try {
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
            while (nics != null && nics.hasMoreElements()) {
                NetworkInterface nic = nics.nextElement();
                // Returns the first match in enumeration order, so on a machine with several LAN
                // adapters that order decides which address is shown.
                if (!nic.isUp() || nic.isLoopback() || nic.isVirtual()) continue;
                Enumeration<InetAddress> addrs = nic.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // A colon marks an IPv6 textual address; isSiteLocalAddress keeps only private
                    // IPv4 ranges such as 10.x.x.x and 192.168.x.x.
                    if (addr.isLoopbackAddress() || addr.getHostAddress().contains(":")
                            || !addr.isSiteLocalAddress()) continue;
                    return addr.getHostAddress();
                }
            }
            return null;
        } catch (SocketException e) {
            // A failure while enumerating interfaces is treated the same as having no LAN address.
            return null;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            // stop(0) closes without waiting for exchanges in progress; the executor is shut down
            // separately so its worker thread ends, and resetting boundPort makes both URL getters
            // return empty.
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdown();
            server = null;
            boundPort = -1;
        }
    }

    /**
     * Starts the server if needed, sends the URLs through m_5661_ when mc.f_91074_ is non-null,
     * then passes the loopback page to Util.m_137581_(); an empty base means every port in range
     * was busy.
     */
    public static void openDirectorPanel() {
        if (!isRunning()) {
            start();
        }
        String base = getBaseUrl();
        Minecraft mc = Minecraft.m_91087_();
        if (base.isEmpty()) {
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_("§c[导播台] 启动失败：端口被占用"), false);
            }
            return;
        }
        String url = base + "/";
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播台] 观众视角导播 已在浏览器打开: §f" + url), false);
            String lanBase = getLanBaseUrl();
            // The LAN line is printed only when a distinct LAN address exists; without one
            // getLanBaseUrl returns the same loopback URL.
            if (!lanBase.isEmpty() && !lanBase.equals(base)) {
                mc.f_91074_.m_5661_(Component.m_237113_("§a[导播台] 局域网其他设备访问: §f" + lanBase
                        + "/ §7(同一网络下的手机/平板输入此地址)"), false);
            }
        }
        try {
            // Any failure to open the URI is swallowed, since the messages above already carry the
            // address.
            Util.m_137581_().m_137648_(new URI(url));
        } catch (Exception ignored) {
        }
    }

    /**
     * Registered on "/", which HttpServer also uses for any path not matched by a longer context,
     * so unknown paths return this page too.
     */
    private static void handleDirectorPage(HttpExchange ex) throws IOException {
        writeHtml(ex, PAGE_DIRECTOR);
    }

    private static void writeHtml(HttpExchange ex, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The length is the UTF-8 byte count rather than the char count, because the page holds
        // Chinese text whose characters take several bytes each.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void handleState(HttpExchange ex) throws IOException {
        // Sends only the cached snapshot, so this HTTP handler never reads game objects itself;
        // no-store keeps browsers from reusing an older poll.
        byte[] body = stateJson.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void handleAction(HttpExchange ex) throws IOException {
        // A missing type or value defaults to "", which applyAction either ignores or rejects.
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String type = q.getOrDefault("type", "");
        String value = q.getOrDefault("value", "");
        // The action is queued through Minecraft.m_91087_().execute instead of running here on the
        // HTTP worker, and the reply below is sent without waiting, so {"ok":true} says nothing
        // about whether the action was valid.
        Minecraft.m_91087_().execute(() -> applyAction(type, value));
        byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Maps action names from the page to SpectatorMode calls, and an unknown type falls to the
     * empty default. valueOf and UUID.fromString throw IllegalArgumentException on an unknown name
     * or malformed text, for example view.set with value "", and the catch discards it.
     */
    private static void applyAction(String type, String value) {
        try {
            switch (type) {
                case "spectator.toggle" -> SpectatorMode.toggle();
                case "spectator.on" -> SpectatorMode.setActive(true);
                case "spectator.off" -> SpectatorMode.setActive(false);
                case "view.next" -> SpectatorMode.cycleViewMode();
                case "view.set" -> SpectatorMode.selectViewMode(ViewMode.valueOf(value));
                case "track.next" -> SpectatorMode.cycleTrackMode();
                case "track.set" -> SpectatorMode.selectTrackMode(TrackMode.valueOf(value));
                case "autotrack.toggle" -> SpectatorMode.toggleAutoTrack();
                case "player.next" -> SpectatorMode.cycleNextPlayer();
                case "player.prev" -> SpectatorMode.cyclePrevPlayer();
                case "player.set" -> SpectatorMode.selectTarget(UUID.fromString(value));
                default -> {}
            }
        } catch (IllegalArgumentException ignored) {
            // 无效参数 → 忽略
        }
    }

    /**
     * Splits the raw query on & before decoding each side, so an encoded %26 inside a value stays
     * intact. For example "type=view.set&value=A%20B&x" yields type "view.set" and value "A B",
     * and x is dropped for lacking '='. A repeated key keeps its last value.
     */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String k = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(k, v);
        }
        return map;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so a rebuild runs at most once per tick, and nothing is built
        // while the server is stopped.
        if (event.phase != TickEvent.Phase.END) return;
        if (server == null) return;
        long now = System.currentTimeMillis();
        // Rebuilt at 1000 ms, a tick at 1100 ms is skipped and one at 1250 ms rebuilds.
        if (now - lastStateUpdate < STATE_INTERVAL_MS) return;
        lastStateUpdate = now;
        stateJson = buildState();
    }

    /**
     * Builds the JSON that render() in SCRIPT consumes: the flags, the current modes with display
     * names, the full view and track lists, and the spectatable players.
     */
    private static String buildState() {
        JsonObject root = new JsonObject();
        Minecraft mc = Minecraft.m_91087_();
        // inWorld needs both mc.f_91073_ and mc.f_91074_ to be non-null; when it is false the
        // players array stays empty.
        boolean inWorld = mc.f_91073_ != null && mc.f_91074_ != null;
        root.addProperty("inWorld", inWorld);
        root.addProperty("active", SpectatorMode.isActive());
        root.addProperty("autoTrack", SpectatorMode.isAutoTrack());

        ViewMode vm = SpectatorMode.getCurrentViewMode();
        root.addProperty("viewMode", vm.name());
        root.addProperty("viewModeName", vm.getDisplayName());
        TrackMode tm = SpectatorMode.getCurrentTrackMode();
        root.addProperty("trackMode", tm.name());
        root.addProperty("trackModeName", tm.getDisplayName());

        UUID target = SpectatorMode.getTargetPlayer();
        root.addProperty("targetUuid", target == null ? "" : target.toString());

        // Each view carries its category name; the script puts "MILITARY" into one grid and every
        // other category into the racing grid.
        JsonArray views = new JsonArray();
        for (ViewMode m : ViewMode.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.name());
            o.addProperty("name", m.getDisplayName());
            o.addProperty("category", m.getCategory().name());
            views.add(o);
        }
        root.add("views", views);

        JsonArray tracks = new JsonArray();
        for (TrackMode m : TrackMode.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.name());
            o.addProperty("name", m.getDisplayName());
            tracks.add(o);
        }
        root.add("trackModes", tracks);

        JsonArray players = new JsonArray();
        String targetName = "";
        if (inWorld) {
            for (Player p : SpectatorMode.getSpectatablePlayers()) {
                JsonObject o = new JsonObject();
                String name = p.m_7755_().getString();
                // targetName is set only when the target is among the spectatable players;
                // otherwise it stays "" while targetUuid is still filled, and the page shows "--".
                boolean isTarget = target != null && target.equals(p.m_20148_());
                o.addProperty("uuid", p.m_20148_().toString());
                o.addProperty("name", name);
                o.addProperty("isTarget", isTarget);
                players.add(o);
                if (isTarget) targetName = name;
            }
        }
        root.add("players", players);
        root.addProperty("targetName", targetName);
        return root.toString();
    }

    /**
     * The classes sel, on and live are toggled by SCRIPT, so renaming them here needs matching
     * changes there.
     */
    private static final String STYLE = """
      :root{
        --bg:#0a0d12; --panel:#12161d; --panel2:#171c25; --line:#2a3340;
        --txt:#e8edf2; --dim:#8592a3; --accent:#00d0ff; --live:#ff2d2d;
        --gold:#ffd24a; --on:#00e08a;
      }
      *{box-sizing:border-box;margin:0;padding:0}
      html,body{background:var(--bg);color:var(--txt);
        font-family:'Oswald',-apple-system,'Segoe UI',Roboto,sans-serif;
        -webkit-font-smoothing:antialiased}
      body{padding:14px;max-width:760px;margin:0 auto}
      header{display:flex;align-items:center;justify-content:space-between;
        border:1px solid var(--line);background:var(--panel);padding:12px 14px;margin-bottom:10px}
      header .t{font-size:22px;font-weight:700;letter-spacing:2px}
      header .t span{color:var(--accent)}
      .pill{font-size:12px;font-weight:700;letter-spacing:1px;padding:4px 10px;border:1px solid var(--line)}
      .pill.live{color:#fff;background:var(--live);border-color:var(--live)}
      .pill.off{color:var(--dim)}
      section{border:1px solid var(--line);background:var(--panel);margin-bottom:12px}
      .head{display:flex;align-items:center;justify-content:space-between;
        padding:8px 12px;border-bottom:1px solid var(--line);background:var(--panel2)}
      .head h2{font-size:13px;font-weight:600;letter-spacing:2px;color:var(--dim)}
      .head .cur{font-size:14px;font-weight:600;color:var(--gold)}
      .grid{display:grid;gap:6px;padding:10px}
      .g3{grid-template-columns:repeat(3,1fr)}
      .g2{grid-template-columns:repeat(2,1fr)}
      button{font-family:inherit;color:var(--txt);background:var(--panel2);
        border:1px solid var(--line);padding:11px 8px;font-size:14px;font-weight:500;
        letter-spacing:1px;cursor:pointer;transition:.08s;text-transform:uppercase}
      button:hover{border-color:var(--accent);color:#fff}
      button:active{transform:translateY(1px)}
      button.sel{border-color:var(--gold);color:var(--gold);background:#1d2129;
        box-shadow:inset 3px 0 0 var(--gold)}
      .players button{text-transform:none;text-align:left;display:flex;
        align-items:center;gap:8px}
      .players button .dot{width:8px;height:8px;background:var(--dim);flex:0 0 8px}
      .players button.sel .dot{background:var(--gold)}
      .row{display:flex;gap:6px;padding:10px}
      .row button{flex:1}
      .big{padding:13px}
      .big.on{border-color:var(--on);color:var(--on);box-shadow:inset 3px 0 0 var(--on)}
      .empty{padding:14px;color:var(--dim);font-size:14px}
      .foot{color:var(--dim);font-size:11px;letter-spacing:1px;text-align:center;padding:6px}
    """;

    /**
     * act() sends the type and optional value URL-encoded and then refreshes. refresh() polls
     * every 500 ms and redraws only when the response text differs from the last one. render()
     * rebuilds the player, view and track buttons from scratch each time and marks the current
     * ones with sel.
     */
    private static final String SCRIPT = """
let last = "";
function act(type, value){
  const q = value !== undefined ? ("&value=" + encodeURIComponent(value)) : "";
  fetch("/api/action?type=" + encodeURIComponent(type) + q).then(refresh);
}
function btn(label, cls, onclick, extra){
  const b = document.createElement("button");
  if(cls) b.className = cls;
  b.onclick = onclick;
  b.innerHTML = extra||"";
  b.appendChild(document.createTextNode(label));
  return b;
}
function render(s){
  const st = document.getElementById("status");
  if(st){
    if(!s.inWorld){ st.textContent="NO WORLD"; st.className="pill off"; }
    else if(s.active){ st.textContent="LIVE"; st.className="pill live"; }
    else { st.textContent="STANDBY"; st.className="pill off"; }
  }
  const tg = document.getElementById("toggle");
  if(tg) tg.classList.toggle("on", !!s.active);
  const at = document.getElementById("autotrack");
  if(at){ at.classList.toggle("on", !!s.autoTrack);
    at.textContent = "自动追踪: " + (s.autoTrack ? "开" : "关"); }

  const cp = document.getElementById("curPlayer"); if(cp) cp.textContent = s.targetName || "--";
  const cvw = document.getElementById("curView"); if(cvw) cvw.textContent = s.viewModeName || "--";
  const ctk = document.getElementById("curTrack"); if(ctk) ctk.textContent = s.trackModeName || "--";

  const pv = document.getElementById("players");
  if(pv){
    pv.innerHTML = "";
    if(!s.players || s.players.length === 0){
      const d = document.createElement("div");
      d.className = "empty"; d.textContent = "暂无可观战的车手";
      pv.appendChild(d);
    } else {
      s.players.forEach(p => {
        pv.appendChild(btn(p.name, p.isTarget?"sel":"",
          () => act("player.set", p.uuid), '<span class="dot"></span>'));
      });
    }
  }

  const vwR = document.getElementById("viewsRacing");
  const vwM = document.getElementById("viewsMilitary");
  if(vwR) vwR.innerHTML = "";
  if(vwM) vwM.innerHTML = "";
  (s.views||[]).forEach(v => {
    const b = btn(v.name, v.id===s.viewMode?"sel":"", () => act("view.set", v.id));
    if(v.category === "MILITARY"){ if(vwM) vwM.appendChild(b); }
    else if(vwR) vwR.appendChild(b);
  });

  const tk = document.getElementById("tracks");
  if(tk){ tk.innerHTML = "";
    (s.trackModes||[]).forEach(t => {
      tk.appendChild(btn(t.name, t.id===s.trackMode?"sel":"", () => act("track.set", t.id)));
    });
  }
}
function refresh(){
  fetch("/api/state").then(r => r.text()).then(txt => {
    if(txt === last) return;
    last = txt;
    try { render(JSON.parse(txt)); } catch(e){}
  }).catch(()=>{});
}
refresh();
setInterval(refresh, 500);
""";

    /**
     * Every id here is looked up by render(), and a missing one is silently skipped by its null
     * check; the status pill reads OFFLINE until the first successful poll.
     */
    private static final String DIRECTOR_BODY = """
<header>
  <div class="t">导播 <span>DIRECTOR</span></div>
  <div id="status" class="pill off">OFFLINE</div>
</header>

<section>
  <div class="row">
    <button id="toggle" class="big" onclick="act('spectator.toggle')">开启 / 关闭 观众模式</button>
    <button id="autotrack" class="big" onclick="act('autotrack.toggle')">自动追踪</button>
  </div>
</section>

<section>
  <div class="head"><h2>车手 DRIVER</h2><div id="curPlayer" class="cur">--</div></div>
  <div class="row">
    <button onclick="act('player.prev')">◀ 上一位</button>
    <button onclick="act('player.next')">下一位 ▶</button>
  </div>
  <div id="players" class="grid g2 players"></div>
</section>

<section>
  <div class="head"><h2>赛车视角 RACING</h2><div id="curView" class="cur">--</div></div>
  <div id="viewsRacing" class="grid g3"></div>
</section>

<section>
  <div class="head"><h2>军事视角 MILITARY</h2></div>
  <div id="viewsMilitary" class="grid g3"></div>
</section>

<section>
  <div class="head"><h2>追踪模式 TRACKING</h2><div id="curTrack" class="cur">--</div></div>
  <div id="tracks" class="grid g3"></div>
</section>

<div class="foot">导播台 · 局域网可访问 · 每 0.5s 自动刷新</div>
""";

    /**
     * Assembled once when the class initializes, so every page request sends the same string.
     */
    private static final String PAGE_DIRECTOR = wrapPage("导播台 DIRECTOR", DIRECTOR_BODY);

    /**
     * Inlines STYLE and SCRIPT so the page loads in one request to this server; the only outside
     * resource is a web font stylesheet, and the font stack in STYLE falls back to system fonts
     * without it.
     */
    private static String wrapPage(String docTitle, String body) {
        return "<!DOCTYPE html>\n<html lang=\"zh\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">\n"
                + "<title>" + docTitle + "</title>\n"
                + "<link rel=\"preconnect\" href=\"https://fonts.googleapis.com\">\n"
                + "<link href=\"https://fonts.googleapis.com/css2?family=Oswald:wght@400;500;600;700&display=swap\" rel=\"stylesheet\">\n"
                + "<style>\n" + STYLE + "</style>\n</head>\n<body>\n" + body
                + "\n<script>\n" + SCRIPT + "</script>\n</body>\n</html>";
    }
}
