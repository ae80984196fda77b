/*
 * Boots the game and checks that each part of the mod is wired up: 31 key mappings with language
 * entries, the radar HUD, the client commands, the spectating key handler and the director channel
 * to the server.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class ModLoadingTest {

    @Test
    void bootingTheGameLoadsTheModWithItsMappingsSubscribersAndChannel() throws Exception {
        Main host = TestHost.boot(true, "Alice", "Bob");

        // Only mappings with the mod's prefix are counted, so vanilla keys are excluded.
        List<KeyMapping> mine = host.mc.f_91066_.keyMappings.stream()
                .filter(k -> k.name.startsWith("key.broadcastcam.")).toList();
        assertEquals(31, mine.size());
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/assets/broadcastcam/lang/en_us.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // Each mapping's name and category must have an entry in en_us.json, or the controls
        // screen would show the raw key.
        for (KeyMapping k : mine) {
            assertTrue(lang.has(k.name), k.name);
            assertTrue(lang.has(k.category), k.category);
        }

        // The radar draws the "§lRADAR" title, so seeing it proves that the HUD renderer is
        // subscribed.
        assertTrue(host.frame.texts.stream().anyMatch(t -> t.text().equals("§lRADAR")), "radar subscribed");
        TestHost.type(host, "/bcam listcam");
        assertTrue(TestHost.said(host).contains("尚未放置任何固定机位"), "client commands registered");
        TestHost.type(host, "290", "wait 3");
        assertTrue(SpectatorMode.isActive(), "key handler subscribed");
        // f_35934_ is set only on the server player, so it shows that a director packet arrived.
        assertTrue(host.serverPlayer.m_150110_().f_35934_, "director packet reached the server");
    }
}
