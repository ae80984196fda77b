package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.web.DirectorControlServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class PanelPortTest {

    @Test
    void withTheFirstPortTakenThePanelTakesTheNext() throws Exception {
        Main host = TestHost.boot(true, "Alice", "Bob");
        // Holding 7788 on the loopback address makes the panel bind to the next port, 7789.
        try (ServerSocket taken = new ServerSocket(7788, 1, InetAddress.getLoopbackAddress())) {
            TestHost.type(host, "299", "wait 1");
            assertTrue(TestHost.said(host).contains("http://127.0.0.1:7789/"));
            assertTrue(DirectorPanelTest.get("http://127.0.0.1:7789/").contains("导播台"));
        } finally {
            // The panel is stopped even on failure, so its port does not stay bound for later
            // tests.
            DirectorControlServer.stop();
        }
    }
}
