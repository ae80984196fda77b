/*
 * Declares the mod's key mappings under one shared category and turns their input each client tick
 * into calls on the radar, the director panel and SpectatorMode. register adds all 31 mappings to
 * the RegisterKeyMappingsEvent. The nested KeyHandler then polls them once per tick, at the end
 * phase, and only while both client fields it checks are non-null. Keys checked with m_90859_ fire
 * single actions. Keys checked with m_90857_ add to per-tick deltas that grow when sprint is held,
 * and those deltas are routed by SpectatorMode's view mode and fixed-camera state.
 */
package com.example.broadcastcam.client;

import com.example.broadcastcam.client.web.DirectorControlServer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds the mappings as shared static fields so that registration and the tick handler use the
 * same instances.
 */
public class KeyBindings {

    /**
     * Translation key that groups every mapping below under one heading; each mapping passes it as
     * its category.
     */
    private static final String CATEGORY = "key.categories.broadcastcam";

    // Default key codes are GLFW key codes
    public static final KeyMapping SPECTATOR_MODE = new KeyMapping(
            "key.broadcastcam.spectator_mode", 290, CATEGORY
    );
    /**
     * Each mapping takes a translation key for its name and a default code that the player can
     * rebind.
     */
    public static final KeyMapping SPECTATOR_NEXT_PLAYER = new KeyMapping(
            "key.broadcastcam.spectator_next", 291, CATEGORY
    );
    public static final KeyMapping SPECTATOR_VIEW_MODE = new KeyMapping(
            "key.broadcastcam.spectator_view", 292, CATEGORY
    );
    public static final KeyMapping SPECTATOR_MILITARY_VIEW = new KeyMapping(
            "key.broadcastcam.spectator_military_view", 297, CATEGORY
    );
    public static final KeyMapping SPECTATOR_AUTO_TRACK = new KeyMapping(
            "key.broadcastcam.spectator_track", 293, CATEGORY
    );
    public static final KeyMapping SPECTATOR_TRACK_MODE = new KeyMapping(
            "key.broadcastcam.spectator_track_mode", 294, CATEGORY
    );
    public static final KeyMapping SPECTATOR_PREV_PLAYER = new KeyMapping(
            "key.broadcastcam.spectator_prev", 295, CATEGORY
    );
    public static final KeyMapping SPECTATOR_TOGGLE_OVERLAY = new KeyMapping(
            "key.broadcastcam.spectator_overlay", 296, CATEGORY
    );

    /**
     * Polled in the tick handler before the spectator keys, so it works whether or not spectator
     * mode is on.
     */
    public static final KeyMapping RADAR_TOGGLE = new KeyMapping(
            "key.broadcastcam.radar_toggle", 298, CATEGORY
    );

    /**
     * Opens the director panel through DirectorControlServer from the same tick handler.
     */
    public static final KeyMapping DIRECTOR_PANEL = new KeyMapping(
            "key.broadcastcam.director_panel", 299, CATEGORY
    );

    // --- Camera keys ---

    public static final KeyMapping CAM_FORWARD       = new KeyMapping("key.broadcastcam.cam_forward", 265, CATEGORY);
    public static final KeyMapping CAM_BACK          = new KeyMapping("key.broadcastcam.cam_back", 264, CATEGORY);
    public static final KeyMapping CAM_LEFT          = new KeyMapping("key.broadcastcam.cam_left", 263, CATEGORY);
    public static final KeyMapping CAM_RIGHT         = new KeyMapping("key.broadcastcam.cam_right", 262, CATEGORY);
    public static final KeyMapping CAM_UP            = new KeyMapping("key.broadcastcam.cam_up", 266, CATEGORY);
    public static final KeyMapping CAM_DOWN          = new KeyMapping("key.broadcastcam.cam_down", 267, CATEGORY);
    public static final KeyMapping CAM_RESET         = new KeyMapping("key.broadcastcam.cam_reset", 269, CATEGORY);
    public static final KeyMapping CAM_FREE_COMPOSE  = new KeyMapping("key.broadcastcam.cam_free_compose", 268, CATEGORY);
    public static final KeyMapping CAM_PITCH_UP      = new KeyMapping("key.broadcastcam.cam_pitch_up", 260, CATEGORY);
    public static final KeyMapping CAM_PITCH_DOWN    = new KeyMapping("key.broadcastcam.cam_pitch_down", 261, CATEGORY);
    public static final KeyMapping CAM_ROLL_LEFT     = new KeyMapping("key.broadcastcam.cam_roll_left", 91, CATEGORY);
    public static final KeyMapping CAM_ROLL_RIGHT    = new KeyMapping("key.broadcastcam.cam_roll_right", 93, CATEGORY);
    public static final KeyMapping CAM_FIXED_CYCLE   = new KeyMapping("key.broadcastcam.cam_fixed_cycle", 92, CATEGORY);
    public static final KeyMapping CAM_ZOOM_IN       = new KeyMapping("key.broadcastcam.cam_zoom_in", 61, CATEGORY);
    public static final KeyMapping CAM_ZOOM_OUT      = new KeyMapping("key.broadcastcam.cam_zoom_out", 45, CATEGORY);
    public static final KeyMapping CAM_FIXED_TOGGLE  = new KeyMapping("key.broadcastcam.cam_fixed_toggle", 59, CATEGORY);
    public static final KeyMapping CAM_FIXED_PLACE   = new KeyMapping("key.broadcastcam.cam_fixed_place", 39, CATEGORY);
    public static final KeyMapping TRANSITION_CYCLE  = new KeyMapping("key.broadcastcam.transition_cycle", 44, CATEGORY);
    public static final KeyMapping RAIL_TOGGLE       = new KeyMapping("key.broadcastcam.rail_toggle", 46, CATEGORY);
    public static final KeyMapping RAIL_ADD_POINT    = new KeyMapping("key.broadcastcam.rail_add_point", 96, CATEGORY);
    public static final KeyMapping SIDE_FLIP         = new KeyMapping("key.broadcastcam.side_flip", 75, CATEGORY);

    /**
     * Must receive the registration event for these mappings to be registered; a field left out
     * here is never added to the event. Order of registration has no effect on how presses are
     * handled in the tick handler.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(SPECTATOR_MODE);
        event.register(SPECTATOR_NEXT_PLAYER);
        event.register(SPECTATOR_PREV_PLAYER);
        event.register(SPECTATOR_VIEW_MODE);
        event.register(SPECTATOR_MILITARY_VIEW);
        event.register(SPECTATOR_AUTO_TRACK);
        event.register(SPECTATOR_TRACK_MODE);
        event.register(SPECTATOR_TOGGLE_OVERLAY);
        event.register(RADAR_TOGGLE);
        event.register(DIRECTOR_PANEL);
        // Camera keys
        event.register(CAM_FORWARD);
        event.register(CAM_BACK);
        event.register(CAM_LEFT);
        event.register(CAM_RIGHT);
        event.register(CAM_UP);
        event.register(CAM_DOWN);
        event.register(CAM_RESET);
        event.register(CAM_FREE_COMPOSE);
        event.register(CAM_PITCH_UP);
        event.register(CAM_PITCH_DOWN);
        event.register(CAM_ROLL_LEFT);
        event.register(CAM_ROLL_RIGHT);
        event.register(CAM_FIXED_CYCLE);
        event.register(CAM_ZOOM_IN);
        event.register(CAM_ZOOM_OUT);
        event.register(CAM_FIXED_TOGGLE);
        event.register(CAM_FIXED_PLACE);
        event.register(TRANSITION_CYCLE);
        event.register(RAIL_TOGGLE);
        event.register(RAIL_ADD_POINT);
        event.register(SIDE_FLIP);
    }

    /**
     * Registered on the client-side event bus for the broadcastcam mod, so the tick method runs
     * without manual wiring.
     */
    @Mod.EventBusSubscriber(modid = "broadcastcam", value = Dist.CLIENT)
    public static class KeyHandler {

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client ticks fire in two phases, and returning on anything but END makes the handler
            // run once per tick.
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();
            // Stops all key handling while either checked client field is null; no action fires in
            // that state.
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;

            // Each m_90859_ check is made at most once per tick, in the fixed order radar,
            // director panel, spectator keys, camera keys.
            if (RADAR_TOGGLE.m_90859_()) {
                RadarHudRenderer.toggle();
            }

            if (DIRECTOR_PANEL.m_90859_()) {
                DirectorControlServer.openDirectorPanel();
            }

            // Spectator actions run before the camera adjustments, so a mode toggle pressed this
            // tick already changes the isActive check in handleCameraAdjustKeys.
            handleSpectatorKeys();
            handleCameraAdjustKeys(mc);
        }

        /**
         * Maps each spectator and camera-preset key to one SpectatorMode action; several can fire
         * in the same tick, each checked independently in the order written.
         */
        private static void handleSpectatorKeys() {
            if (SPECTATOR_MODE.m_90859_()) {
                SpectatorMode.toggle();
            }
            if (SPECTATOR_NEXT_PLAYER.m_90859_()) {
                SpectatorMode.cycleNextPlayer();
            }
            if (SPECTATOR_PREV_PLAYER.m_90859_()) {
                SpectatorMode.cyclePrevPlayer();
            }
            if (SPECTATOR_VIEW_MODE.m_90859_()) {
                SpectatorMode.cycleViewMode();
            }
            if (SPECTATOR_MILITARY_VIEW.m_90859_()) {
                SpectatorMode.cycleMilitaryView();
            }
            if (SPECTATOR_AUTO_TRACK.m_90859_()) {
                SpectatorMode.toggleAutoTrack();
            }
            if (SPECTATOR_TRACK_MODE.m_90859_()) {
                SpectatorMode.cycleTrackMode();
            }
            if (SPECTATOR_TOGGLE_OVERLAY.m_90859_()) {
                SpectatorMode.toggleOverlay();
            }

            // Camera presets and transitions
            if (CAM_FIXED_CYCLE.m_90859_()) {
                // Fixed-camera, transition and rail actions are dispatched here unconditionally;
                // any check on whether spectator mode is active is left to SpectatorMode.
                SpectatorMode.cycleFixedCam();
            }
            if (CAM_FIXED_TOGGLE.m_90859_()) {
                SpectatorMode.toggleFixedCam();
            }
            if (CAM_FIXED_PLACE.m_90859_()) {
                SpectatorMode.placeFixedCamHere();
            }
            if (TRANSITION_CYCLE.m_90859_()) {
                SpectatorMode.cycleTransitionMode();
            }
            if (RAIL_TOGGLE.m_90859_()) {
                SpectatorMode.toggleRail();
            }
            if (RAIL_ADD_POINT.m_90859_()) {
                SpectatorMode.addRailPointHere();
            }
        }

        /**
         * Turns camera keys into per-tick adjustments: reset, compose and side flip first, zoom
         * regardless of mode, then movement and angle deltas only in spectator mode. Opposing keys
         * cancel, for example forward and back together give 0.3 - 0.3 = 0 and no nudge.
         */
        private static void handleCameraAdjustKeys(Minecraft mc) {
            // Toggle actions (consume-clicks)
            if (CAM_RESET.m_90859_()) {
                SpectatorMode.resetCameraOffset();
            }
            if (CAM_FREE_COMPOSE.m_90859_()) {
                SpectatorMode.toggleFreeCompose();
            }
            if (SIDE_FLIP.m_90859_()) {
                SpectatorMode.toggleSide();
            }

            // Zoom; holding sprint uses larger steps
            double zoomStep = mc.f_91066_.f_92091_.m_90857_() ? 0.08 : 0.03;
            // Zoom in and out sum into one delta, so holding both gives 0 and nudgeZoom is
            // skipped; with sprint held a single zoom key gives ±0.08 per tick instead of ±0.03.
            double zoomDelta = 0.0;
            if (CAM_ZOOM_IN.m_90857_())  zoomDelta += zoomStep;
            if (CAM_ZOOM_OUT.m_90857_()) zoomDelta -= zoomStep;
            if (zoomDelta != 0.0) {
                SpectatorMode.nudgeZoom(zoomDelta);
            }

            // Everything below only applies in spectator mode
            if (!SpectatorMode.isActive()) return;

            // Positional offset (forward/back/left/right/up/down)
            double baseStep = mc.f_91066_.f_92091_.m_90857_() ? 0.9 : 0.3;
            // Each axis sums its two opposing keys, giving -0.3, 0 or 0.3 per tick, or -0.9, 0 or
            // 0.9 with sprint held.
            double fwd = 0.0, right = 0.0, up = 0.0;
            if (CAM_FORWARD.m_90857_()) fwd  += baseStep;
            if (CAM_BACK.m_90857_())    fwd  -= baseStep;
            if (CAM_RIGHT.m_90857_())   right += baseStep;
            if (CAM_LEFT.m_90857_())    right -= baseStep;
            if (CAM_UP.m_90857_())      up   += baseStep;
            if (CAM_DOWN.m_90857_())    up   -= baseStep;

            // Look/pitch/roll
            double pStep = mc.f_91066_.f_92091_.m_90857_() ? 1.5 : 0.5;
            double pitchDelta = 0.0;
            // Pitch up subtracts and pitch down adds, so pitch up yields a negative delta, -0.5
            // per tick or -1.5 with sprint.
            if (CAM_PITCH_UP.m_90857_())   pitchDelta -= pStep;
            if (CAM_PITCH_DOWN.m_90857_()) pitchDelta += pStep;

            // Roll uses the same step sizes as pitch; its delta becomes yaw, roll, fixed-camera
            // yaw or arc speed, depending on the mode branches below.
            double rStep = mc.f_91066_.f_92091_.m_90857_() ? 1.5 : 0.5;
            double rollDelta = 0.0;
            if (CAM_ROLL_LEFT.m_90857_())  rollDelta -= rStep;
            if (CAM_ROLL_RIGHT.m_90857_()) rollDelta += rStep;

            SpectatorMode.ViewMode vm = SpectatorMode.getCurrentViewMode();
            // In ARC mode the keys reshape the arc instead of moving the camera. Forward and back
            // set the radius, left and right set the sweep, and both up/down and the pitch keys
            // feed nudgeArcHeight, so they add up when pressed together.
            if (vm == SpectatorMode.ViewMode.ARC) {
                if (fwd != 0)   SpectatorMode.nudgeArcRadius(fwd);
                if (right != 0) SpectatorMode.nudgeArcSweep(right);
                if (up != 0)    SpectatorMode.nudgeArcHeight(up);
                if (pitchDelta != 0) SpectatorMode.nudgeArcHeight(pitchDelta);
                // Roll is scaled down tenfold for arc speed, for example 0.5 becomes 0.05 per
                // tick, or 0.15 with sprint.
                if (rollDelta != 0)  SpectatorMode.nudgeArcSpeed(rollDelta * 0.1);
            } else {
                // Outside ARC mode all three axes go into one nudgeCamera call, made only when at
                // least one axis is non-zero.
                if (fwd != 0 || right != 0 || up != 0) {
                    SpectatorMode.nudgeCamera(fwd, right, up);
                }
                // Fixed camera adjustments
                if (SpectatorMode.fixedCamActive()) {
                    // With a fixed camera active the pitch keys and the roll keys adjust that
                    // camera's pitch and yaw instead of the followed view.
                    if (pitchDelta != 0) SpectatorMode.nudgeFixedCamPitch(pitchDelta);
                    if (rollDelta != 0)  SpectatorMode.nudgeFixedCamYaw(rollDelta);
                } else {
                    if (pitchDelta != 0) SpectatorMode.nudgePitch(pitchDelta);
                    // With no fixed camera, sprint changes what the roll keys do: yaw normally and
                    // roll while sprint is held, at the larger 1.5 step.
                    if (rollDelta != 0) {
                        // Roll keys turn yaw, or roll while sprint is held
                        if (mc.f_91066_.f_92091_.m_90857_()) {
                            SpectatorMode.nudgeRoll(rollDelta);
                        } else {
                            SpectatorMode.nudgeYaw(rollDelta);
                        }
                    }
                }
            }
        }
    }
}
