/*
 * Draws a square radar in the bottom-right of the GUI after each render, plotting other players
 * around the local player relative to the horizontal direction it faces. The enabled flag, flipped
 * by toggle from the radar key handler, gates drawing, which is also skipped while SpectatorMode
 * is active or any other client check fails. Each player inside RANGE is projected onto the view's
 * forward and right axes, scaled into the panel and coloured by distance and by whether it lies
 * behind. Any player nearer than CLOSE_DISTANCE turns the border red.
 */
package com.example.broadcastcam.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "broadcastcam", value = Dist.CLIENT)
public class RadarHudRenderer {

    /**
     * Starts true, so the radar shows until the first toggle.
     */
    private static boolean enabled = true;

    /**
     * Horizontal distance that maps to the edge of the plot circle; players farther away are not
     * drawn.
     */
    private static final double RANGE = 40.0;
    private static final double CLOSE_DISTANCE = 12.0;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void toggle() {
        enabled = !enabled;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!enabled) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91066_.f_92062_) return;
        if (mc.f_91074_.m_5833_()) return;
        if (SpectatorMode.isActive()) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;

        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        int panelW = 88;
        int panelH = 88;

        // The 88×88 panel sits 6 pixels in from the bottom-right corner; radius is 88/2 - 8 = 36,
        // so a player at distance RANGE straight ahead plots 36 pixels above centre.
        int x2 = sw - 6;
        int y2 = sh - 6;
        int x1 = x2 - panelW;
        int y1 = y2 - panelH;

        int cx = (x1 + x2) / 2;
        int cy = (y1 + y2) / 2;
        int radius = panelW / 2 - 8;

        g.m_280509_(x1, y1, x2, y2, 0xC0000000);
        drawBorder(g, x1, y1, x2, y2, 0xFFC8C8C8);

        g.m_280509_(x1 + 2, cy, x2 - 2, cy + 1, 0x40FFFFFF);
        g.m_280509_(cx, y1 + 2, cx + 1, y2 - 2, 0x40FFFFFF);

        // The title is drawn 10 pixels above the panel's top edge.
        g.m_280488_(font, "§lRADAR", x1, y1 - 10, 0xFFC8C8C8);

        // Horizontal forward and right vectors of the player's view
        Vec3 look = mc.f_91074_.m_20252_(1.0F);
        double fx = look.f_82479_;
        double fz = look.f_82481_;
        double flen = Math.sqrt(fx * fx + fz * fz);
        // Looking almost straight up or down leaves no usable horizontal direction, so drawing
        // stops after the background and grid, with no dots or centre marker.
        if (flen < 0.0001) return;
        fx /= flen; fz /= flen;
        // Rotating the unit forward vector by 90° gives the right vector, so the dot products
        // below give a position in view space, with ahead plotted upward.
        double rx = -fz;
        double rz =  fx;

        double px = mc.f_91074_.m_20185_();
        double pz = mc.f_91074_.m_20189_();
        UUID selfId = mc.f_91074_.m_20148_();

        boolean closeAlert = false;

        for (Player p : mc.f_91073_.m_6907_()) {
            if (p.m_20148_().equals(selfId)) continue;
            if (p.m_5833_()) continue;

            double dx = p.m_20185_() - px;
            double dz = p.m_20189_() - pz;
            double distSq = dx * dx + dz * dz;
            if (distSq > RANGE * RANGE) continue;

            double dist = Math.sqrt(distSq);

            double fwd = dx * fx + dz * fz;
            double rgt = dx * rx + dz * rz;

            int dotX = cx + (int) Math.round((rgt / RANGE) * radius);
            int dotY = cy - (int) Math.round((fwd / RANGE) * radius);

            // Clamping keeps a far-off-axis dot and its 1-pixel black outline, which spans dotX-1
            // to dotX+3, inside the border, from x1+2 to x2-2.
            dotX = Math.max(x1 + 3, Math.min(x2 - 5, dotX));
            dotY = Math.max(y1 + 3, Math.min(y2 - 5, dotY));

            int color;
            // Distance is checked first, so a close player behind is red rather than orange;
            // orange marks fwd < 0 and blue marks everything else.
            if (dist < CLOSE_DISTANCE) {
                color = 0xFFFF3030;
                closeAlert = true;
            } else if (fwd < 0) {
                color = 0xFFFF9020;
            } else {
                color = 0xFF40C0FF;
            }

            g.m_280509_(dotX - 1, dotY - 1, dotX + 3, dotY + 3, 0xFF000000);
            g.m_280509_(dotX, dotY, dotX + 2, dotY + 2, color);
        }

        if (closeAlert) {
            // Drawn after all dots, so the red border replaces the grey one whenever any plotted
            // player was close.
            drawBorder(g, x1, y1, x2, y2, 0xFFFF3030);
        }

        drawPlayerMarker(g, cx, cy);
    }

    private static void drawBorder(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        g.m_280509_(x1, y1, x2, y1 + 1, color);
        g.m_280509_(x1, y2 - 1, x2, y2, color);
        g.m_280509_(x1, y1, x1 + 1, y2, color);
        g.m_280509_(x2 - 1, y1, x2, y2, color);
    }

    /**
     * Stacks four rows 1, 3, 5 and 7 pixels wide to form an upward-pointing triangle at the
     * centre, matching forward being up on the plot.
     */
    private static void drawPlayerMarker(GuiGraphics g, int cx, int cy) {
        int color = 0xFFFFFFFF;
        g.m_280509_(cx, cy - 3, cx + 1, cy - 2, color);
        g.m_280509_(cx - 1, cy - 2, cx + 2, cy - 1, color);
        g.m_280509_(cx - 2, cy - 1, cx + 3, cy, color);
        g.m_280509_(cx - 3, cy, cx + 4, cy + 1, color);
    }
}
