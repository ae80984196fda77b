/*
 * Checks what happens when the tracked player disappears. The camera keeps Alice as its target and
 * drifts toward where she was last seen. Once the grace period ends, another player is locked and
 * announced.
 */
package com.example.broadcastcam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.broadcastcam.client.SpectatorMode;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class LostTargetTest {

    @Test
    void aLostTargetIsFollowedForSixtyTicksThenAnotherIsLocked() {
        Main host = TestHost.boot(true, "Alice", "Bob");
        TestHost.type(host, "290", "wait 40");
        var alice = SpectatorMode.getTargetPlayer();
        // Removing Alice does not clear the target at once. Thirty ticks later it is still her.
        TestHost.type(host, "remove Alice", "wait 30");
        assertEquals(alice, SpectatorMode.getTargetPlayer());
        // drifting to 3 above where it was last seen, (0, 67, 20)
        assertTrue(TestHost.cam(host).f_82481_ > 19.0);
        TestHost.said(host);
        // 30 + 35 = 65 ticks passes the sixty-tick grace, and Bob is locked.
        TestHost.type(host, "wait 35");
        assertTrue(TestHost.said(host).contains("已锁定: Bob"));
    }
}
