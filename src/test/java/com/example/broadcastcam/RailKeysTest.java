/*
 * Drives the rail keys through TestHost: key 96 records a point with the zoom of the moment, key
 * 46 starts and stops the run once key 290 has turned spectator mode on, and the running camera
 * carries the zoom between points.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;

import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RailKeysTest {

    @Test
    void railPointsByKeyCarryTheirZoomAndTheRailRunsBetweenThem() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "96", "wait 1");
        assertTrue(TestHost.said(host).contains("已添加摇臂路径点 #0 §7(0.0, 65.6, 0.0) 变焦 1.00x"));
        // Keys 341 and 61 held together for 25 ticks bring the zoom to 3.00x first; as with point
        // #0, the point sits 1.6 above Director's placed height of 64.
        TestHost.type(host, "hold 341 25", "hold 61 25", "wait 25", "player Director 20 64 0", "96", "wait 1");
        assertTrue(TestHost.said(host).contains("已添加摇臂路径点 #1 §7(20.0, 65.6, 0.0) 变焦 3.00x"));

        TestHost.type(host, "46", "wait 1", "290", "wait 1");
        assertFalse(SpectatorMode.isRailRunning(), "spectator mode starts on the follow view");
        TestHost.type(host, "46", "wait 20");
        assertTrue(TestHost.said(host).contains("摇臂/滑轨开始运行 §7(2 点, 6.0 格/秒, 循环)"));
        Vec3 cam = TestHost.cam(host);
        assertTrue(cam.f_82479_ > 2.0 && cam.f_82479_ < 6.0, "on its way, 6 blocks a second: " + cam.f_82479_);
        assertEquals(65.62, cam.f_82480_, 1e-6);
        assertEquals(0.0, cam.f_82481_, 1e-6);
        // 6 of the 20 blocks to the 3x point: about 1.6x
        assertTrue(host.fov.getFOV() < 70.0 / 1.4 && host.fov.getFOV() > 70.0 / 1.8, "zoom: " + host.fov.getFOV());

        // At speed 40 (2 blocks a tick) the 20 blocks take 10 ticks, so in once mode the run ends
        // on point #1 well within the 40 ticks, at its 3x zoom, which gives a FOV of 70 / 3.
        TestHost.type(host, "/bcam rail mode once", "/bcam rail speed 40", "wait 40");
        assertEquals(0.0, TestHost.cam(host).m_82554_(new Vec3(20, 65.62, 0)), 0.05);
        assertEquals(70.0 / 3.0, host.fov.getFOV(), 1e-6);
        TestHost.type(host, "46", "wait 1");
        assertFalse(SpectatorMode.isRailRunning());
    }
}
