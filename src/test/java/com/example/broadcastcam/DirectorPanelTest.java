package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.web.DirectorControlServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class DirectorPanelTest {

    static final Main host = TestHost.boot(true, "Alice", "Bob");

    /**
     * Every request must return HTTP 200, so a failing endpoint breaks the test here instead of in
     * a JSON parse.
     */
    static String get(String url) throws Exception {
        HttpResponse<String> r = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode());
        return r.body();
    }

    /** Runs an action, lets the client tick run it and refresh the state, and reads the state. */
    static JsonObject act(String query) throws Exception {
        // A null query only reads the state. Any action, valid or not, must answer {"ok":true}.
        if (query != null) assertEquals("{\"ok\":true}", get("http://127.0.0.1:7788/api/action?" + query));
        TestHost.type(host, "wait 8");
        return JsonParser.parseString(get("http://127.0.0.1:7788/api/state")).getAsJsonObject();
    }

    @AfterAll
    static void stopPanel() {
        // The panel keeps running after a test, so it is stopped here to free port 7788 for
        // PanelPortTest.
        DirectorControlServer.stop();
    }

    @Test
    void f10OpensThePanelWhoseActionsDriveTheCamera() throws Exception {
        // Per the test name, 299 is the F10 key that opens the panel and posts its address.
        TestHost.type(host, "299", "wait 1");
        assertTrue(TestHost.said(host).contains("观众视角导播 已在浏览器打开: §fhttp://127.0.0.1:7788/"));
        assertTrue(get("http://127.0.0.1:7788/").contains("<title>导播台 DIRECTOR</title>"));

        JsonObject state = act(null);
        assertTrue(state.get("inWorld").getAsBoolean());
        // The state lists 19 view modes and the players in the order Alice, Bob.
        assertEquals(19, state.getAsJsonArray("views").size());
        // Each player object's name is quoted and the list's ", " separators are removed, giving
        // the compact form ["Alice","Bob"].
        assertEquals("[\"Alice\",\"Bob\"]", state.getAsJsonArray("players").asList().stream()
                .map(p -> '"' + p.getAsJsonObject().get("name").getAsString() + '"').toList().toString().replace(", ", ","));

        // Turning spectating on locks the first player, Alice.
        state = act("type=spectator.on");
        assertTrue(state.get("active").getAsBoolean());
        assertEquals("Alice", state.get("targetName").getAsString());
        assertEquals("ARC", act("type=view.set&value=ARC").get("viewMode").getAsString());
        // Bob's uuid is taken from the earlier state. Player index 1 is Bob.
        String bob = state.getAsJsonArray("players").get(1).getAsJsonObject().get("uuid").getAsString();
        assertEquals("Bob", act("type=player.set&value=" + bob).get("targetName").getAsString());
        // track.next moves from MANUAL to CYCLE, and choosing a player by hand returns to MANUAL,
        // as the keys do.
        assertEquals("CYCLE", act("type=track.next").get("trackMode").getAsString());
        assertEquals("MANUAL", act("type=player.prev").get("trackMode").getAsString());
        // Auto-track starts on, so one toggle reads false.
        assertEquals(false, act("type=autotrack.toggle").get("autoTrack").getAsBoolean());
        assertEquals(false, act("type=spectator.toggle").get("active").getAsBoolean());
    }

    @Test
    void badValuesAreIgnored() throws Exception {
        // start is called directly because this test may run before the F10 test opens the panel.
        DirectorControlServer.start();
        // The state is snapshotted as a string. Each bad action still answers ok but must leave
        // the state identical.
        String before = act(null).toString();
        act("type=view.set&value=NOPE");
        act("type=track.set&value=");
        act("type=player.set&value=not-a-uuid");
        act("type=unknown");
        assertEquals(before, act(null).toString());
    }
}
