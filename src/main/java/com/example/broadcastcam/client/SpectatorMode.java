/*
 * Runs a client-side broadcast camera that moves a detached view around other players without
 * moving them, driven by static state and Forge event handlers. Key and command handlers call the
 * public methods to pick targets, shots, fixed cameras, rail paths, offsets, zoom and transitions,
 * and enable() must run first because the tick and camera handlers do nothing while active is
 * false. Each client tick, onClientTick resolves the target and computes the desired position for
 * the current ViewMode, a fixed camera or a rail point. It then smooths and limits that position,
 * passes the pose to mc.f_91074_ and, when the server has DirectorNetwork.CHANNEL, reports it in a
 * DirectorTrackPacket. Between ticks, onRenderTick and onComputeCameraAngles interpolate position
 * and angles and apply dolly transitions, onComputeFov divides the field of view by a smoothed
 * zoom, and onRenderGui draws the fade and HUD line. disable() restores what enable() saved.
 */
package com.example.broadcastcam.client;

import com.example.broadcastcam.net.DirectorNetwork;
import com.example.broadcastcam.net.DirectorTrackPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 全局观看模式状态机
 * 在不传送车手的情况下自由切换视角观看比赛
 */
@Mod.EventBusSubscriber(modid = "broadcastcam", value = Dist.CLIENT)
public class SpectatorMode {

    /**
     * 视角分类
     */
    public enum ViewCategory {
        /** 赛车机位 */
        RACING("赛车"),
        /** 军事机位 */
        MILITARY("军事");

        /**
         * The label only appears in chat text, such as the message cycleWithinCategory builds; no
         * logic compares it.
         */
        private final String displayName;

        ViewCategory(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * 视角模式枚举
     */
    public enum ViewMode {
        /**
         * Declaration order matters: ordinal() indexes every per-view array (offsets, angles,
         * roll, zoom), and cycleWithinCategory steps through one category's modes in this order.
         * Adding a constant grows VIEW_COUNT and the arrays automatically, but the switch
         * expression in updateCameraPosition must gain a case or it will not compile, and the
         * position switch needs one or the mode falls to its default. Reordering moves stored
         * offsets to a different view.
         */
        FOLLOW("跟随", ViewCategory.RACING),       // 背后跟随
        COCKPIT("车载", ViewCategory.RACING),      // 第一人称座舱
        REVERSE("迎面", ViewCategory.RACING),      // 车头迎面
        SIDE("侧方", ViewCategory.RACING),         // 侧面跟随
        TRACK("赛道", ViewCategory.RACING),        // 赛道空中镜头
        HIGH_ANGLE("高空", ViewCategory.RACING),   // 高空俯视
        DRONE("无人机", ViewCategory.RACING),
        HELICOPTER("直升机", ViewCategory.RACING),
        PIT("维修区", ViewCategory.RACING),
        GUN_BARREL("炮管", ViewCategory.MILITARY),       // 第一人称炮管
        COMMANDER("指挥官俯视", ViewCategory.MILITARY),  // 近乎垂直俯视
        LOW_ANGLE("低角度震撼", ViewCategory.MILITARY),  // 车头前方低机位
        REAR_CHASE("后方追击", ViewCategory.MILITARY),   // 背后追击
        VANTAGE("远景制高点", ViewCategory.MILITARY),
        FLANK("侧翼横移", ViewCategory.MILITARY),
        RECON("空中侦察", ViewCategory.MILITARY),
        INTERCEPT("拦截迎面", ViewCategory.MILITARY),
        TAIL_CHASE("尾随空战", ViewCategory.MILITARY),
        /**
         * Although listed after the military modes, ARC is RACING, so the racing cycle runs FOLLOW
         * through PIT, then ARC, then wraps to FOLLOW.
         */
        ARC("扇形追踪", ViewCategory.RACING);            // 扇形扫动镜头

        private final String displayName;
        private final ViewCategory category;

        ViewMode(String displayName, ViewCategory category) {
            this.displayName = displayName;
            this.category = category;
        }

        public String getDisplayName() {
            return displayName;
        }

        public ViewCategory getCategory() {
            return category;
        }
    }

    /**
     * 追踪模式枚举
     */
    public enum TrackMode {
        /**
         * CYCLE lets handleAutoTargetSelection switch targets on a timer; the manual
         * player-selection methods force MANUAL so their choice is not overwritten.
         */
        MANUAL("手动"),      // 手动选择目标
        CYCLE("循环切换");   // 自动循环展示所有目标

        private final String displayName;

        TrackMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    // 状态变量
    private static boolean active = false;
    /**
     * Kept only as a UUID and looked up in the world every tick and frame; null means no target,
     * and onClientTick resets it to null after the target stays unresolvable past
     * TARGET_MISSING_LIMIT ticks.
     */
    private static UUID targetPlayer = null;
    private static ViewMode currentViewMode = ViewMode.FOLLOW;
    private static TrackMode currentTrackMode = TrackMode.MANUAL;
    private static boolean autoTrack = true;
    /**
     * Recomputed at the start of every active tick; when false, camera moves are capped per tick
     * and clamped to loaded chunks, and position snaps on cuts are skipped.
     */
    private static boolean serverSupported = false;
    private static Vec3 lastTargetPos = null;
    private static int targetMissingTicks = 0;
    /**
     * Counted in client ticks; release happens on the 61st consecutive miss, about three seconds
     * at 20 ticks per second.
     */
    private static final int TARGET_MISSING_LIMIT = 60; // ~3秒后释放锁定，恢复自动选择
    /**
     * Wall-clock milliseconds; because it starts at 0, the first CYCLE tick switches target
     * immediately.
     */
    private static long lastCycleTime = 0;
    private static final long CYCLE_INTERVAL = 10000; // 10秒切换间隔
    /**
     * Advanced independently of the current target, so after manual picks the cycle resumes from
     * its own position, not from the target.
     */
    private static int currentCycleIndex = 0;

    // 相机平滑参数
    private static double cameraSmoothness = 0.1; // 插值系数
    /**
     * After each position lerp, any remaining distance beyond this many blocks is removed at once.
     */
    private static final double MAX_CAMERA_LAG = 8.0;
    /**
     * Per-tick movement cap used when the server lacks the channel and while drifting toward a
     * lost target.
     */
    private static final double MAX_CAMERA_STEP = 7.0;
    /**
     * Radius cap around the target for follow shots only; rail and fixed positions are not
     * limited.
     */
    private static final double MAX_TARGET_DISTANCE = 90.0;

    // 当前相机状态
    private static Vec3 currentCameraPos = new Vec3(0, 100, 0);
    /**
     * currentCameraPos is the tick-rate camera position and prevCameraPos the one before it;
     * onRenderTick blends between them with the partial tick, so any code changing
     * currentCameraPos must decide whether prevCameraPos keeps the old value (smooth slide) or
     * takes the new one (jump without a slide).
     */
    private static Vec3 prevCameraPos = new Vec3(0, 100, 0); // 上一tick位置，用于渲染插值
    private static float currentCameraYaw = 0;
    private static float currentCameraPitch = 0;

    // 各视角的手动构图偏移，按视角存储
    // 前后/左右相对车头朝向，高度为世界 Y。单位：方块。
    private static final int VIEW_COUNT = ViewMode.values().length;
    /**
     * One value per ViewMode ordinal, all starting at 0; forward runs along the smoothed heading
     * and lateral along sideDir from updateCameraPosition, so the offset turns with the vehicle
     * while the vertical part stays world Y.
     */
    private static final double[] viewOffForward = new double[VIEW_COUNT];   // +前 / -后
    private static final double[] viewOffLateral = new double[VIEW_COUNT];   // +右 / -左
    private static final double[] viewOffVertical = new double[VIEW_COUNT];  // +上 / -下
    /**
     * nudgeCamera clamps each axis to [-80, 80] separately, so the combined offset can exceed 80
     * blocks; MAX_TARGET_DISTANCE then limits the result.
     */
    private static final double VIEW_OFFSET_LIMIT = 80.0;                    // 单轴位移上限

    // 角度偏移（相对该视角基准机位，度）：yaw 正=向右转，pitch 正=低头
    private static final double[] viewOffYaw = new double[VIEW_COUNT];
    /**
     * Added to the aimed yaw only for follow shots; fixed cameras use fixedCamYawOffset instead,
     * and rails get no yaw trim.
     */
    private static final double VIEW_YAW_LIMIT = 90.0;
    private static final double[] viewOffPitch = new double[VIEW_COUNT];
    private static final double VIEW_PITCH_LIMIT = 70.0;
    /**
     * Read only by getRenderRoll, which feeds onComputeCameraAngles; it never changes the
     * position, yaw or pitch sent in the track packet.
     */
    private static final double[] viewOffRoll = new double[VIEW_COUNT];      // 镜头倾斜(仅渲染)
    private static final double VIEW_ROLL_LIMIT = 60.0;

    // 固定机位：玩家放置的机位点
    private static final List<Vec3> fixedCams = new ArrayList<>();
    /**
     * fixedCamActive also checks the upper bound, so an index left past the end of the list counts
     * as inactive instead of failing.
     */
    private static int fixedCamIndex = -1;                  // -1 = 跟随视角；否则为激活的固定机位索引
    /**
     * toggleFixedCam clamps this into range before using it, so it can stay stale after deletions
     * or clearFixedCams.
     */
    private static int lastFixedCamIndex = 0;               // 再次开启固定机位时沿用上次所选机位
    private static final double FIXED_CAM_YAW_LIMIT = 90.0;
    private static final double FIXED_CAM_PITCH_LIMIT = 70.0;
    /**
     * One yaw/pitch correction shared by all fixed cameras, not stored per camera; the nudge
     * methods clamp it to ±90 and ±70 degrees and resetFixedCamAim clears it.
     */
    private static double fixedCamYawOffset = 0.0;          // 固定机位朝向的用户偏移（度）
    private static double fixedCamPitchOffset = 0.0;

    // 扇形追踪镜头默认参数：离目标的水平距离 / 比目标高出的高度 / 单侧扫动角度 / 扫动速度（周期/秒）
    private static final double ARC_DEFAULT_RADIUS = 12.0;
    /**
     * With these defaults the ARC camera sits 12 blocks out and 4 above the target, swinging ±45
     * degrees once per second.
     */
    private static final double ARC_DEFAULT_HEIGHT = 4.0;
    private static final double ARC_DEFAULT_SWEEP_ANGLE = 45.0; // ±45度扫动
    private static final double ARC_DEFAULT_SPEED = 1.0;
    // 安全范围
    private static final double ARC_RADIUS_LIMIT_MIN = 3.0;
    /**
     * nudgeArcRadius keeps the radius in [3, 40] and nudgeArcSweep keeps the sweep in [5, 120];
     * nudgeArcSpeed holds speed in [0.1, 5], and height only has a floor of 0.
     */
    private static final double ARC_RADIUS_LIMIT_MAX = 40.0;
    private static final double ARC_SWEEP_LIMIT_MIN = 5.0;
    private static final double ARC_SWEEP_LIMIT_MAX = 120.0;
    // 扇形追踪镜头可调参数
    private static double arcRadius = ARC_DEFAULT_RADIUS;
    private static double arcHeight = ARC_DEFAULT_HEIGHT;
    private static double arcSweepAngle = ARC_DEFAULT_SWEEP_ANGLE;
    private static double arcSpeed = ARC_DEFAULT_SPEED;
    // 扫动起点时间（0 = 下次计算时重新起算）
    private static long arcStartTimeNanos = 0;

    // 连续变焦：各视角的变焦倍率
    private static final double[] viewZoom = new double[VIEW_COUNT];
    static { Arrays.fill(viewZoom, 1.0); }
    /**
     * The static block starts every view at 1.0; nudgeZoom and addRailPoint clamp zoom into [1,
     * 8].
     */
    private static final double VIEW_ZOOM_MIN = 1.0;
    private static final double VIEW_ZOOM_MAX = 8.0;
    /**
     * Smoothed every render frame toward currentZoomTarget, even while spectator mode is off;
     * onComputeFov changes the FOV only when this exceeds 1.0001.
     */
    private static double renderZoom = 1.0;   // 平滑后的当前有效变焦（用于 FOV 缩放）
    /**
     * Used as the zoom target whenever active is false, so zoom works without spectator mode;
     * addRailPointHere records this value while inactive.
     */
    private static double freeZoom = 1.0;     // 观众模式关闭时的自由变焦，复位 1.0
    /**
     * Shared by SIDE and FLANK; true puts the camera on the negative sideDir side.
     */
    private static boolean sideFlipped = false; // 侧面视角翻转至画面左侧

    // 视角转场效果
    public enum TransitionMode {
        CUT("硬切"),
        DOLLY("推轨"),
        FADE("淡入");

        private final String displayName;

        TransitionMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
    /**
     * beginTransition applies this whenever a shot changes.
     */
    private static TransitionMode transitionMode = TransitionMode.CUT;
    private static final double TRANSITION_DOLLY_SEC = 0.7;
    private static final double TRANSITION_FADE_SEC = 0.35;
    /**
     * Set by beginTransition and cleared by the next updateCameraPosition, so it only takes effect
     * on a tick where the target resolves.
     */
    private static boolean snapRequested = false;      // 下一tick硬切对准目标（视角/固定机位切换）
    /**
     * Non-null also drives the angle dolly; onRenderTick sets it to null once 0.7 s have passed,
     * after which dollyEase returns -1.
     */
    private static Vec3 transFromPos = null;           // 推轨起点（非 null = 推轨进行中）
    private static float transFromYaw = 0f, transFromPitch = 0f;
    private static long transitionStartNanos = 0L;
    /**
     * onRenderGui clears this once the 0.35 s fade has elapsed; the black overlay is drawn only
     * there.
     */
    private static long fadeStartNanos = 0L;           // 非 0 = 淡入进行中

    // 滑轨：玩家放置路径点相连成路径，摄影机以恒定速度沿路径运动。
    private static final List<Vec3> railPoints = new ArrayList<>();
    /**
     * railZoomAt returns freeZoom whenever the two lists differ in length, so points must go
     * through addRailPoint to stay paired.
     */
    private static final List<Double> railZoom = new ArrayList<>();  // 与 railPoints 等长，各路径点录入时的变焦
    private static boolean railRunning = false;
    /**
     * Blocks per second, clamped to [0.2, 40] by setRailSpeed; advanceRail turns it into blocks
     * per tick by dividing by 20.
     */
    private static double railSpeed = 6.0;            // 格/秒
    /**
     * Arc length along the path in blocks; in LOOP mode the range includes the closing segment
     * from the last point back to the first.
     */
    private static double railDist = 0.0;             // 当前沿路径累计弧长
    /**
     * Only PINGPONG flips this; startRail and clearRail reset it to +1.
     */
    private static int railDir = 1;                   // 往返模式下的方向(+1/-1)
    public enum RailMode {
        LOOP("循环"),
        PINGPONG("往返"),
        ONCE("单次");

        private final String displayName;

        RailMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
    private static RailMode railMode = RailMode.LOOP;

    // 自由构图：开启时构图偏移只平移镜头、不改朝向，目标可偏离画面中心；关闭时锁定目标居中。
    private static boolean freeCompose = false;

    /**
     * One timestamp throttles both showOffsetHint and showFreeZoomHint, so a hint from either
     * suppresses the other for 150 ms.
     */
    private static long lastOffsetHintTime = 0;
    private static final long OFFSET_HINT_INTERVAL = 150; // action bar 提示节流(ms)，避免刷屏

    /**
     * Unit horizontal vector trailing the target's look direction; it orients the shots and the
     * manual offset.
     */
    private static Vec3 currentHeading = new Vec3(0, 0, 1);
    /**
     * targetLookYaw and targetLookPitch hold the per-tick aim from updateCameraPosition;
     * onComputeCameraAngles chases them frame by frame.
     */
    private static float targetLookYaw = 0;
    private static float targetLookPitch = 0;
    private static float renderCameraYaw = 0;
    private static float renderCameraPitch = 0;
    /**
     * 0 means no previous frame, which gives dt = 0 on the first frame after enable so the render
     * angles do not jump.
     */
    private static long lastRotationNanos = 0L;
    /**
     * Seconds: each frame closes 1 - exp(-dt / 0.10) of the remaining angle gap.
     */
    private static final double ROTATION_TIME_CONSTANT = 0.10;
    private static long lastZoomNanos = 0L; // 变焦插值计时（驱动 renderZoom 平滑）

    // 保存的原始状态
    private static boolean savedFlying = false;
    /**
     * enable writes these saved fields and disable and restoreCameraState read them back; they are
     * only meaningful between those two calls.
     */
    private static boolean savedMayFly = false;
    private static boolean savedInvulnerable = false;
    private static boolean savedNoGravity = false;
    private static Vec3 savedPos = null;
    private static float savedYaw = 0;
    private static float savedPitch = 0;
    private static CameraType savedCameraType = null;

    // UI 状态
    private static boolean showOverlay = true;
    private static Font cachedFont = null;

    public static boolean isActive() {
        return active;
    }

    /**
     * Acts only on a real change, so repeated calls with the same value do nothing.
     */
    public static void setActive(boolean value) {
        if (value && !active) {
            enable();
        } else if (!value && active) {
            disable();
        }
    }

    public static void toggle() {
        if (!active) {
            enable();
        } else {
            disable();
        }
    }

    /**
     * 开启观众模式
     */
    private static void enable() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a world or entity it returns before setting active, so the mode simply stays
        // off.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        active = true;

        // 保存原始状态
        savedPos = mc.f_91074_.m_20182_();
        savedYaw = mc.f_91074_.m_146908_();
        savedPitch = mc.f_91074_.m_146909_();
        savedFlying = mc.f_91074_.m_150110_().f_35935_;
        savedMayFly = mc.f_91074_.m_150110_().f_35936_;
        savedInvulnerable = mc.f_91074_.m_150110_().f_35934_;
        savedNoGravity = mc.f_91074_.m_20068_();
        // The camera type is saved before being forced to first person, so disable can restore the
        // user's choice.
        savedCameraType = mc.f_91066_.m_92176_();

        // 切换到第一人称
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        applyCameraState(mc);

        // 初始化相机位置
        currentCameraPos = mc.f_91074_.m_20182_();
        // Starting prev and current at the same spot keeps the first rendered frame from sliding
        // in from an old camera position.
        prevCameraPos = currentCameraPos;
        currentCameraYaw = mc.f_91074_.m_146908_();
        currentCameraPitch = mc.f_91074_.m_146909_();
        lastTargetPos = null;
        targetMissingTicks = 0;
        // Render and target angles start equal to the current angles, so neither the tick lerp nor
        // the frame smoothing swings on the first frame.
        renderCameraYaw = currentCameraYaw;
        renderCameraPitch = currentCameraPitch;
        targetLookYaw = currentCameraYaw;
        targetLookPitch = currentCameraPitch;
        lastRotationNanos = 0L;
        renderZoom = 1.0;
        lastZoomNanos = 0L;
        snapRequested = false;
        transFromPos = null;
        fadeStartNanos = 0L;
        // Only the rail is stopped; fixedCamIndex is kept, so a fixed camera chosen earlier is
        // still used after enabling.
        railRunning = false; // 从跟随视角开始

        // 如果之前没有选择目标，自动选择一个
        if (targetPlayer == null || mc.f_91073_.m_46003_(targetPlayer) == null) {
            // Also runs when the stored UUID no longer resolves; with no other players
            // autoSelectInitialTarget changes nothing, so an unresolvable UUID can remain.
            autoSelectInitialTarget(mc);
        }

        // 初始化车头朝向：优先用目标玩家的朝向，没有目标时用本地玩家的朝向
        Player initialTarget = targetPlayer != null ? mc.f_91073_.m_46003_(targetPlayer) : null;
        Vec3 initLook = (initialTarget != null ? initialTarget : mc.f_91074_).m_20154_();
        Vec3 initHeading = new Vec3(initLook.f_82479_, 0, initLook.f_82481_);
        // The look vector is flattened to XZ; if almost nothing remains (squared length under
        // 1e-4, looking nearly straight up or down) the heading defaults to +Z, otherwise it is
        // normalized.
        currentHeading = initHeading.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : initHeading.m_82541_();

        if (targetPlayer == null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§e[导播] 观众模式已开启，但当前没有其他玩家可观战"), false);
        } else {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 观众模式已开启！F2/F6切换车手，F3切换视角，F5切换追踪模式，再按F1退出"), false);
        }
    }

    /**
     * 关闭观众模式
     */
    private static void disable() {
        // active is cleared before the null check, so the handlers stop even when nothing can be
        // restored.
        active = false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Reports the camera as off using the last camera position; only sent when the channel is
        // present.
        sendTrackPacket(false);

        // 恢复状态
        restoreCameraState(mc);

        // 恢复相机模式
        if (savedCameraType != null) {
            mc.f_91066_.m_92157_(savedCameraType);
        }

        // 恢复位置
        if (savedPos != null) {
            // The saved position and angles are reapplied with velocity zeroed, returning
            // mc.f_91074_ to where enable found it.
            mc.f_91074_.m_6034_(savedPos.f_82479_, savedPos.f_82480_, savedPos.f_82481_);
            mc.f_91074_.m_20334_(0, 0, 0);
            mc.f_91074_.m_146922_(savedYaw);
            mc.f_91074_.m_146926_(savedPitch);
        }

        mc.f_91074_.m_5661_(Component.m_237113_("§7[导播] 观众模式已关闭"), true);
    }

    /**
     * 应用相机状态（飞行等）
     */
    private static void applyCameraState(Minecraft mc) {
        // Forces the three ability flags saved by enable to true; restoreCameraState puts back
        // exactly these three plus the m_20242_ flag, so any extra flag changed here needs its own
        // saved copy.
        mc.f_91074_.m_150110_().f_35936_ = true;
        mc.f_91074_.m_150110_().f_35935_ = true;
        mc.f_91074_.m_150110_().f_35934_ = true;
        mc.f_91074_.m_6885_();
        mc.f_91074_.m_20242_(true);
        mc.f_91074_.m_20334_(0, 0, 0);
    }

    /**
     * 每 tick 保持飞行与无重力状态。
     */
    private static void keepCameraState(Minecraft mc) {
        // Runs every active tick; it re-forces only f_35935_ and m_20242_, and calls m_6885_ only
        // when that flag had been changed.
        if (!mc.f_91074_.m_150110_().f_35935_) { mc.f_91074_.m_150110_().f_35935_ = true; mc.f_91074_.m_6885_(); }
        mc.f_91074_.m_20242_(true);
    }

    /**
     * 恢复相机状态
     */
    private static void restoreCameraState(Minecraft mc) {
        mc.f_91074_.m_150110_().f_35935_ = savedFlying;
        mc.f_91074_.m_150110_().f_35936_ = savedMayFly;
        mc.f_91074_.m_150110_().f_35934_ = savedInvulnerable;
        mc.f_91074_.m_6885_();
        mc.f_91074_.m_20242_(savedNoGravity);
    }

    /**
     * 自动选择初始目标
     */
    private static void autoSelectInitialTarget(Minecraft mc) {
        // Takes the first entry of getSelectablePlayers, so the choice follows the world's player
        // order; with no other players it returns and leaves targetPlayer unchanged.
        List<Player> players = getSelectablePlayers(mc);
        if (players.isEmpty()) return;

        Player p = players.get(0);
        targetPlayer = p.m_20148_();

        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 已锁定: " + p.m_7755_().getString()), true);
        }
    }

    /**
     * 获取/设置目标玩家
     */
    public static UUID getTargetPlayer() {
        return targetPlayer;
    }

    public static void setTargetPlayer(UUID playerId) {
        targetPlayer = playerId;
    }

    /**
     * 选择视角模式
     */
    public static void selectViewMode(ViewMode mode) {
        // Any explicit shot choice leaves fixed cameras and the rail, then starts a transition
        // even when the same mode is chosen again.
        if (mode == null) return;

        // 手动切镜头即退出固定机位并停止滑轨
        fixedCamIndex = -1;
        railRunning = false;

        currentViewMode = mode;
        beginTransition();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 视角切换为: " + mode.getDisplayName()), true);
        }
    }

    /**
     * 选择追踪模式
     */
    public static void selectTrackMode(TrackMode mode) {
        if (mode == null) return;
        currentTrackMode = mode;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 追踪模式切换为: " + mode.getDisplayName()), true);
        }
    }

    /**
     * 选择目标玩家
     */
    public static void selectTarget(UUID id) {
        // The UUID is stored without checking that it resolves; the chat confirmation only appears
        // when it does, and onClientTick drops it after the missing limit.
        if (id == null) return;
        // 手动选择车手 = 退出循环，真正锁定目标，否则倒计时会立刻把它切走
        currentTrackMode = TrackMode.MANUAL;
        targetPlayer = id;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            Player p = mc.f_91073_.m_46003_(id);
            if (p != null) {
                mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 锁定: " + p.m_7755_().getString()), true);
            }
        }
    }

    /**
     * 获取可观战玩家列表
     */
    public static List<Player> getSpectatablePlayers() {
        return getSelectablePlayers(Minecraft.m_91087_());
    }

    /**
     * 获取当前视角模式
     */
    public static ViewMode getCurrentViewMode() {
        return currentViewMode;
    }

    public static void setCurrentViewMode(ViewMode mode) {
        currentViewMode = mode;
    }

    /**
     * 在赛车视角队列中切换到下一个
     */
    public static void cycleViewMode() {
        cycleWithinCategory(ViewCategory.RACING);
    }

    /**
     * 在军事视角队列中切换到下一个
     */
    public static void cycleMilitaryView() {
        cycleWithinCategory(ViewCategory.MILITARY);
    }

    /**
     * 在指定分类内循环到下一个视角
     */
    private static void cycleWithinCategory(ViewCategory category) {
        // 切镜头即退出固定机位并停止滑轨
        fixedCamIndex = -1;
        railRunning = false;

        // Rebuilt from ViewMode.values() on each call, so the group always follows declaration
        // order within the category.
        List<ViewMode> group = new ArrayList<>();
        for (ViewMode m : ViewMode.values()) {
            if (m.getCategory() == category) group.add(m);
        }
        if (group.isEmpty()) return;

        // indexOf gives -1 when the current mode belongs to the other category, so the next index
        // is 0. Example: from FOLLOW, cycling military gives (-1+1+9)%9 = 0, GUN_BARREL; within
        // racing, ARC at index 9 wraps to (9+1+10)%10 = 0, FOLLOW.
        int idx = group.indexOf(currentViewMode);
        currentViewMode = group.get((idx + 1 + group.size()) % group.size());
        beginTransition();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] " + category.getDisplayName()
                    + "视角切换为: " + currentViewMode.getDisplayName()), true);
        }
    }

    /**
     * 循环切换追踪模式
     */
    public static void cycleTrackMode() {
        // With two modes the switch just flips; a new TrackMode must be added here or this switch
        // expression stops compiling.
        currentTrackMode = switch (currentTrackMode) {
            case MANUAL -> TrackMode.CYCLE;
            case CYCLE -> TrackMode.MANUAL;
        };
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 追踪模式切换为: " + currentTrackMode.getDisplayName()), true);
        }
    }

    public static TrackMode getCurrentTrackMode() {
        return currentTrackMode;
    }

    public static void setCurrentTrackMode(TrackMode mode) {
        currentTrackMode = mode;
    }

    /**
     * 设置相机平滑度
     */
    public static void setCameraSmoothness(double smoothness) {
        // Example: 1.5 becomes 0.99 and 0 becomes 0.01, so the blend neither stops nor becomes a
        // full jump.
        cameraSmoothness = Math.max(0.01, Math.min(0.99, smoothness));
    }

    public static double getCameraSmoothness() {
        return cameraSmoothness;
    }

    /**
     * 是否自动追踪
     */
    public static boolean isAutoTrack() {
        return autoTrack;
    }

    public static void toggleAutoTrack() {
        autoTrack = !autoTrack;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 自动追踪: " + (autoTrack ? "开启" : "关闭")), true);
        }
    }

    /**
     * 切换信息叠层显示
     */
    public static void toggleOverlay() {
        showOverlay = !showOverlay;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 信息叠层: " + (showOverlay ? "显示" : "隐藏")), true);
        }
    }

    /**
     * 获取字体缓存
     */
    private static Font getFont() {
        // Fetched once and kept; while unavailable getFont returns null and onRenderGui skips the
        // HUD.
        if (cachedFont == null) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                cachedFont = mc.f_91062_;
            }
        }
        return cachedFont;
    }

    /**
     * 循环切换到下一个玩家
     */
    public static void cycleNextPlayer() {
        // 手动切车手 = 退出自动循环，避免循环倒计时覆盖选择
        currentTrackMode = TrackMode.MANUAL;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // The list is rebuilt on each call, so indexes follow the current player order.
        List<Player> players = getSelectablePlayers(mc);
        if (players.isEmpty()) return;

        // -1 when the current target is not in the list, which makes the next index 0.
        int currentIndex = indexOfTarget(players);
        int nextIndex = (currentIndex + 1) % players.size();
        targetPlayer = players.get(nextIndex).m_20148_();

        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 锁定: " + players.get(nextIndex).m_7755_().getString()), true);
        }
    }

    /**
     * 循环切换到上一个玩家
     */
    public static void cyclePrevPlayer() {
        currentTrackMode = TrackMode.MANUAL;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        List<Player> players = getSelectablePlayers(mc);
        if (players.isEmpty()) return;

        int currentIndex = indexOfTarget(players);
        // With an unmatched target currentIndex is -1, so for three players prevIndex = (-2+3)%3 =
        // 1; from index 0 it wraps to the last player.
        int prevIndex = (currentIndex - 1 + players.size()) % players.size();
        targetPlayer = players.get(prevIndex).m_20148_();

        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 锁定: " + players.get(prevIndex).m_7755_().getString()), true);
        }
    }

    /**
     * 直接按索引选择玩家
     */
    public static void selectPlayerByIndex(int index) {
        currentTrackMode = TrackMode.MANUAL;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        List<Player> players = getSelectablePlayers(mc);
        if (players.isEmpty()) return;

        // Out-of-range indexes are clamped, not rejected: with three players, -5 selects 0 and 10
        // selects 2.
        int safeIndex = Math.max(0, Math.min(index, players.size() - 1));
        targetPlayer = players.get(safeIndex).m_20148_();

        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 锁定: " + players.get(safeIndex).m_7755_().getString()), true);
        }
    }

    /**
     * Returns -1 when targetPlayer is null or not among the players.
     */
    private static int indexOfTarget(List<Player> players) {
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).m_20148_().equals(targetPlayer)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the world's player order and drops only mc.f_91074_; without a world the list is
     * empty, which every caller treats as nothing to select.
     */
    private static List<Player> getSelectablePlayers(Minecraft mc) {
        List<Player> result = new ArrayList<>();
        if (mc.f_91073_ == null) return result;
        for (Player p : mc.f_91073_.m_6907_()) {
            if (mc.f_91074_ != null && p.equals(mc.f_91074_)) {
                continue;
            }
            result.add(p);
        }
        return result;
    }

    /**
     * 客户端 Tick 事件处理
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at the END phase and only while active.
        if (event.phase != TickEvent.Phase.END) return;
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Refreshed before any movement so this tick's clamping, snapping and packet sending share
        // one answer.
        serverSupported = isServerSupported(mc);
        keepCameraState(mc);

        if (targetPlayer == null) {
            autoSelectInitialTarget(mc);
        }

        // Runs after the initial pick, so in CYCLE mode a due timer can replace the target chosen
        // just above within the same tick.
        handleAutoTargetSelection(mc);

        Player target = targetPlayer != null ? mc.f_91073_.m_46003_(targetPlayer) : null;
        // The equality check keeps the camera from targeting mc.f_91074_ itself; that case is
        // handled like a missing target.
        if (target != null && !target.equals(mc.f_91074_)) {
            targetMissingTicks = 0;
            lastTargetPos = target.m_20182_();
            updateCameraPosition(target, mc);
        } else if (targetPlayer != null) {
            targetMissingTicks++;
            // On the 61st miss the target is dropped and a new one picked; before that the camera
            // drifts toward the last known spot unless a fixed camera holds it. The rail does not
            // advance meanwhile, because advanceRail is only reached through updateCameraPosition.
            if (targetMissingTicks > TARGET_MISSING_LIMIT) {
                targetPlayer = null;
                targetMissingTicks = 0;
                autoSelectInitialTarget(mc);
            } else if (lastTargetPos != null && !fixedCamActive()) {
                recoverTowardLastTarget(mc);
            }
        }

        // Sent every active tick while the channel is present, even when the camera did not move.
        if (serverSupported) {
            sendTrackPacket(true);
        }
    }

    private static boolean isServerSupported(Minecraft mc) {
        if (mc.m_91403_() == null) return false;
        // Support means the remote side of the current connection registered
        // DirectorNetwork.CHANNEL; no connection counts as unsupported.
        Connection connection = mc.m_91403_().m_104910_();
        return connection != null && DirectorNetwork.CHANNEL.isRemotePresent(connection);
    }

    /**
     * The parameter shadows the field of the same name, so callers choose the flag sent: false
     * from disable, true from the tick.
     */
    private static void sendTrackPacket(boolean active) {
        Minecraft mc = Minecraft.m_91087_();
        if (!isServerSupported(mc)) return;
        DirectorNetwork.CHANNEL.sendToServer(new DirectorTrackPacket(
                active,
                currentCameraPos.f_82479_,
                currentCameraPos.f_82480_,
                currentCameraPos.f_82481_,
                currentCameraYaw,
                currentCameraPitch));
    }

    private static void recoverTowardLastTarget(Minecraft mc) {
        if (mc.f_91074_ == null || lastTargetPos == null) return;

        // Aims 3 blocks above the last known target position.
        Vec3 goal = lastTargetPos.m_82520_(0, 3.0, 0);
        prevCameraPos = currentCameraPos;
        Vec3 step = goal.m_82546_(currentCameraPos);
        double len = step.m_82553_();
        // Example: 20 blocks from the goal the step is scaled by 7/20 to 7 blocks, so reaching it
        // takes three ticks.
        if (len > MAX_CAMERA_STEP) {
            step = step.m_82490_(MAX_CAMERA_STEP / len);
        }
        Vec3 goalStep = currentCameraPos.m_82549_(step);
        // Only without server support is the step further limited to loaded chunks.
        currentCameraPos = serverSupported ? goalStep : clampToLoadedChunks(mc, currentCameraPos, goalStep);
        mc.f_91074_.m_6034_(currentCameraPos.f_82479_, currentCameraPos.f_82480_, currentCameraPos.f_82481_);
        mc.f_91074_.m_20334_(0, 0, 0);
    }

    /**
     * Only X and Z are tested, so height never stops the camera. A loaded destination is returned
     * as is; otherwise the path is sampled every 0.5 blocks from `from` and the last loaded sample
     * is returned, or `from` itself if the first sample fails. Example: a 3-block move tests six
     * samples, 0.5 to 3.0.
     */
    private static Vec3 clampToLoadedChunks(Minecraft mc, Vec3 from, Vec3 to) {
        if (mc.f_91073_ == null) return to;
        if (isChunkLoadedAt(mc, to.f_82479_, to.f_82481_)) return to;

        Vec3 delta = to.m_82546_(from);
        double dist = delta.m_82553_();
        // A move shorter than a millionth of a block keeps `from`, avoiding division by a
        // near-zero length.
        if (dist < 0.000001) return from;

        Vec3 dir = delta.m_82490_(1.0 / dist);
        Vec3 best = from;
        for (double d = 0.5; d <= dist; d += 0.5) {
            Vec3 sample = from.m_82549_(dir.m_82490_(d));
            if (!isChunkLoadedAt(mc, sample.f_82479_, sample.f_82481_)) {
                break;
            }
            best = sample;
        }
        return best;
    }

    private static boolean isChunkLoadedAt(Minecraft mc, double x, double z) {
        return mc.f_91073_ != null
                && mc.f_91073_.m_151577_(Mth.m_14107_(x), Mth.m_14107_(z));
    }

    /**
     * 处理自动目标选择(循环切换模式)
     */
    private static void handleAutoTargetSelection(Minecraft mc) {
        if (currentTrackMode != TrackMode.CYCLE) return;

        long currentTime = System.currentTimeMillis();
        // Switches only after more than 10 000 ms of wall-clock time, not ticks.
        if ((currentTime - lastCycleTime) <= CYCLE_INTERVAL) return;

        List<Player> players = getSelectablePlayers(mc);
        if (players.isEmpty()) return;

        // The timer restarts only when a switch happens, so with no players the next player to
        // appear is picked at once.
        lastCycleTime = currentTime;
        // Example: the first switch moves the index from 0 to 1, skipping the first listed player
        // on that step; if the list shrinks, the modulo keeps the index valid.
        currentCycleIndex = (currentCycleIndex + 1) % players.size();
        targetPlayer = players.get(currentCycleIndex).m_20148_();

        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 切换到: " + players.get(currentCycleIndex).m_7755_().getString()), true);
        }
    }

    /**
     * 更新相机位置(根据视角模式)
     */
    private static void updateCameraPosition(Player target, Minecraft mc) {
        Vec3 targetPos = target.m_20182_();
        Vec3 look = target.m_20154_();
        Vec3 horizLook = new Vec3(look.f_82479_, 0, look.f_82481_);

        // A target looking nearly straight up or down has no usable horizontal direction, so +Z is
        // used before normalizing.
        if (horizLook.m_82556_() < 1.0E-4) {
            horizLook = new Vec3(0, 0, 1);
        }
        horizLook = horizLook.m_82541_();

        // 车头朝向惯性平滑，镜头位置随之柔和横移。
        // 各视角响应速度分档：高空机位慢响应，车载/迎面快响应。
        double headingResponse = switch (currentViewMode) {
            case COCKPIT, REVERSE, SIDE, PIT, GUN_BARREL -> 0.35;
            case FOLLOW, REAR_CHASE, LOW_ANGLE, FLANK, TAIL_CHASE -> 0.20;
            case TRACK, DRONE, INTERCEPT -> 0.06;
            case HIGH_ANGLE, HELICOPTER, COMMANDER, VANTAGE, RECON -> 0.04;
            // 扇形追踪镜头的位置直接由扫动参数计算
            case ARC -> 0.20;
        };
        currentHeading = currentHeading.m_82549_(horizLook.m_82546_(currentHeading).m_82490_(headingResponse));
        // If the blend nearly cancels out, the raw horizontal look is used rather than normalizing
        // a near-zero vector.
        if (currentHeading.m_82556_() < 1.0E-4) {
            currentHeading = horizLook;
        } else {
            currentHeading = currentHeading.m_82541_();
        }
        // 机位跟随惯性朝向
        Vec3 camHeading = currentHeading;
        // Horizontal perpendicular to the heading: heading (0,0,1) gives sideDir (-1,0,0).
        Vec3 sideDir = new Vec3(-camHeading.f_82481_, 0, camHeading.f_82479_);

        // 相机位置计算
        Vec3 cameraPos;
        // Base positions: multiples of camHeading place the camera ahead (positive) or behind
        // (negative), sideDir multiples place it to one side, and the added Y is height above the
        // target.
        switch (currentViewMode) {
            case COCKPIT:
                // 第一人称座舱：眼睛位置略向前
                cameraPos = target.m_146892_().m_82549_(camHeading.m_82490_(0.35)).m_82520_(0, 0.1, 0);
                break;
            case REVERSE:
                // 车头迎面机位
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(14.0)).m_82520_(0, 3.0, 0);
                break;
            case SIDE:
                // 侧面跟随机位，可切换画面左右
                cameraPos = targetPos.m_82549_(sideDir.m_82490_(sideFlipped ? -8.0 : 8.0)).m_82520_(0, 3.0, 0);
                break;
            case PIT:
                // 维修区机位：车后方近处
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-3.0)).m_82520_(0, 2.0, 0);
                break;
            case GUN_BARREL:
                // 炮管第一人称
                cameraPos = target.m_146892_().m_82549_(camHeading.m_82490_(1.2)).m_82520_(0, 0.5, 0);
                break;
            case FOLLOW:
                // 第三人称背后跟随
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-5.0)).m_82520_(0, 3.0, 0);
                break;
            case REAR_CHASE:
                // 后方追击
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-9.0)).m_82520_(0, 4.5, 0);
                break;
            case LOW_ANGLE:
                // 车头前方低机位
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(9.0)).m_82520_(0, 0.6, 0);
                break;
            case FLANK:
                // 正侧面跟拍
                cameraPos = targetPos.m_82549_(sideDir.m_82490_(sideFlipped ? -14.0 : 14.0)).m_82520_(0, 2.5, 0);
                break;
            case TAIL_CHASE:
                // 尾随追拍
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-6.0)).m_82520_(0, 1.5, 0);
                break;
            case TRACK:
                // 赛道空中镜头
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-15.0)).m_82520_(0, 10.0, 0);
                break;
            case DRONE:
                // 无人机俯拍
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-20.0)).m_82520_(0, 25.0, 0);
                break;
            case INTERCEPT:
                // 拦截迎面机位：车头前方远处、略高
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(26.0)).m_82520_(0, 8.0, 0);
                break;
            case HIGH_ANGLE:
                // 高空俯视
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-18.0)).m_82520_(0, 40.0, 0);
                break;
            case HELICOPTER:
                // 直升机高空跟拍
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-10.0)).m_82520_(0, 60.0, 0);
                break;
            case COMMANDER:
                // 指挥官俯视 —— 近乎垂直俯视
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-3.0)).m_82520_(0, 32.0, 0);
                break;
            case VANTAGE:
                // 远景制高点 —— 后方远处高位
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-42.0)).m_82520_(0, 26.0, 0);
                break;
            case RECON:
                // 空中侦察 —— 高空远角俯瞰
                cameraPos = targetPos.m_82549_(camHeading.m_82490_(-30.0)).m_82520_(0, 46.0, 0);
                break;
            // ARC ignores the heading and is placed in world coordinates, so it stays on the
            // target's -Z side whichever way the target drives.
            case ARC: {
                // 扇形追踪：机位在目标的世界 -Z 一侧沿扇形来回扫动。
                // 公式 θ(t) = A·sin(ωt)，θ=0 时在正 -Z 方向。
                if (arcStartTimeNanos == 0L) {
                    // The start time is set lazily and survives mode switches; only resetArcCamera
                    // puts it back to 0, so returning to ARC resumes the same phase.
                    arcStartTimeNanos = System.nanoTime();
                }
                double t = (System.nanoTime() - arcStartTimeNanos) / 1.0e9; // 自扫动起点起的秒数
                // Example with defaults: at t = 0.25 s, sin(π/2) = 1 gives a 45-degree sweep; at t
                // = 0 the sweep is 0.
                double sweep = Math.sin(t * arcSpeed * 2.0 * Math.PI) * arcSweepAngle;
                double sweepRad = Math.toRadians(sweep);
                // 世界坐标下的水平偏移
                double cx = Math.sin(sweepRad) * arcRadius;
                // At 45 degrees and radius 12, cx ≈ 8.49 and cz ≈ -8.49; at 0 degrees the camera
                // sits at (0, 4, -12) from the target.
                double cz = -Math.cos(sweepRad) * arcRadius;
                cameraPos = targetPos.m_82520_(cx, arcHeight, cz);
                break;
            }
            // Every current mode has its own case; the default keeps cameraPos definitely assigned
            // and puts any new mode on the target itself.
            default:
                cameraPos = targetPos;
        }

        // 当前视角的手动构图偏移（前后/左右相对车头，高度为世界 Y）
        int vi = currentViewMode.ordinal();
        // Reads the offsets stored for the current view; the vector is computed for every shot but
        // only added for follow shots, and freeCompose later subtracts it again for aiming.
        Vec3 manualOffset = camHeading.m_82490_(viewOffForward[vi])
                .m_82549_(sideDir.m_82490_(viewOffLateral[vi]))
                .m_82520_(0, viewOffVertical[vi], 0);

        // 滑轨机位：摄影机沿路径点运动，镜头瞄准目标
        boolean rail = railActive();
        // 固定机位：相机钉在机位点、不加任何偏移，仅转动镜头跟踪目标
        boolean fixed = !rail && fixedCamActive();
        // The rail outranks a fixed camera, and either one ignores the manual offset and the
        // distance cap.
        boolean pinnedShot = rail || fixed;
        if (rail) {
            // Advances the rail once for each tick that reaches this point.
            advanceRail();
            cameraPos = railPointAt(railDist);
        } else if (fixed) {
            cameraPos = fixedCams.get(fixedCamIndex);
        } else {
            cameraPos = cameraPos.m_82549_(manualOffset);
            // 安全封顶：镜头不会漂离车辆超过 MAX_TARGET_DISTANCE
            Vec3 toCam = cameraPos.m_82546_(targetPos);
            double camDist = toCam.m_82553_();
            // Example: an offset that puts the camera 100 blocks away is scaled by 90/100 back to
            // 90 blocks along the same direction.
            if (camDist > MAX_TARGET_DISTANCE) {
                cameraPos = targetPos.m_82549_(toCam.m_82490_(MAX_TARGET_DISTANCE / camDist));
            }
        }

        // This assignment must come before prevCameraPos is copied. That way, lag is 0 this tick
        // and the render interpolation has no old position to slide from. Without server support
        // the position is not snapped: the step cap and chunk clamp below still hold.
        if (snapRequested && serverSupported) currentCameraPos = cameraPos; // 切换机位时硬切到新机位

        // 平滑过渡位置
        prevCameraPos = currentCameraPos;
        // Worked numbers with smoothness 0.1: lag 10 gives factor 0.6, closing 6 blocks and
        // leaving 4; lag 100 hits the 0.9 ceiling and leaves 10, which the next check trims to 8.
        double lag = currentCameraPos.m_82554_(cameraPos);
        double factor = Math.min(0.9, cameraSmoothness + (lag * 0.05));
        Vec3 nextCameraPos = currentCameraPos.m_82549_(cameraPos.m_82546_(currentCameraPos).m_82490_(factor));
        double newLag = nextCameraPos.m_82554_(cameraPos);
        // 落后超过 MAX_CAMERA_LAG 时把多余部分一次拉回，避免车辆被甩出画面。
        if (newLag > MAX_CAMERA_LAG) {
            // Moves nextCameraPos toward the goal by the excess fraction so exactly MAX_CAMERA_LAG
            // blocks remain.
            nextCameraPos = nextCameraPos.m_82549_(cameraPos.m_82546_(nextCameraPos).m_82490_((newLag - MAX_CAMERA_LAG) / newLag));
        }

        if (serverSupported) {
            // 跳变过大时不做渲染插值
            if (nextCameraPos.m_82546_(currentCameraPos).m_82553_() > 24.0) {
                // A single-tick move beyond 24 blocks also sets prevCameraPos to the new spot, so
                // frames jump instead of sweeping across the gap.
                prevCameraPos = nextCameraPos;
            }
            currentCameraPos = nextCameraPos;
        } else {
            // Without server support the tick move is capped at 7 blocks and then clamped to
            // loaded chunks, so a distant fixed or rail point is approached gradually.
            Vec3 stepVec = nextCameraPos.m_82546_(currentCameraPos);
            double stepLen = stepVec.m_82553_();
            if (stepLen > MAX_CAMERA_STEP) {
                nextCameraPos = currentCameraPos.m_82549_(stepVec.m_82490_(MAX_CAMERA_STEP / stepLen));
            }
            currentCameraPos = clampToLoadedChunks(mc, currentCameraPos, nextCameraPos);
        }

        // 朝向：自由构图时按去掉构图偏移后的位置计算朝向，目标可偏离画面中心；否则从相机直接对准目标。
        Vec3 lookAt;
        Vec3 aimEye;
        float pitchTrim;
        if (pinnedShot) {
            // 滑轨/固定机位：相机不动，转动镜头跟踪目标
            lookAt = target.m_146892_();
            aimEye = currentCameraPos;
            pitchTrim = fixedCamActive() ? (float) fixedCamPitchOffset : 0f;
        } else {
            // 座舱/炮管看向车头前方，其余视角看向目标眼睛位置
            lookAt = (currentViewMode == ViewMode.COCKPIT || currentViewMode == ViewMode.GUN_BARREL)
                    ? target.m_146892_().m_82549_(camHeading.m_82490_(20.0))
                    : target.m_146892_();
            // With freeCompose the aim is taken from where the camera would be without the offset,
            // so the offset shifts the framing instead of re-centering the target.
            aimEye = freeCompose ? currentCameraPos.m_82546_(manualOffset) : currentCameraPos;
            pitchTrim = (float) viewOffPitch[vi];
        }
        double dx = lookAt.f_82479_ - aimEye.f_82479_;
        double dy = lookAt.f_82480_ - aimEye.f_82480_;
        double dz = lookAt.f_82481_ - aimEye.f_82481_;
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // Yaw uses atan2(-dx, dz): a target straight along +Z gives 0 and one along +X gives -90
        // degrees.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // A target above the eye (dy > 0) gives negative pitch, so positive pitch means looking
        // down, matching the trim conventions.
        float targetPitch = (float) -Math.toDegrees(Math.atan2(dy, horizontalDist));

        // 固定机位在基准朝向上叠加用户调的偏转；跟随机位叠加各视角的角度偏移。
        if (fixedCamActive()) {
            targetYaw += (float) fixedCamYawOffset;
        } else if (!pinnedShot) {
            targetYaw += (float) viewOffYaw[vi];
        }
        // The trimmed pitch is clamped to [-89, 89] degrees to keep the aim off the vertical.
        targetPitch = Mth.m_14036_(targetPitch + pitchTrim, -89f, 89f);

        targetLookYaw = targetYaw;
        targetLookPitch = targetPitch;
        // A snap request turns the angles at once even without server support, while the position
        // snap above needs it.
        if (snapRequested) {
            // 换机位一帧硬切：朝向同样直接对准
            currentCameraYaw = targetYaw;
            currentCameraPitch = targetPitch;
            renderCameraYaw = targetYaw;
            renderCameraPitch = targetPitch;
            snapRequested = false;
        }
        // The difference is wrapped into [-180, 180] so the camera turns the short way: current
        // 170 and target -170 give -340, wrapped to +20.
        float yawDelta = targetYaw - currentCameraYaw;
        while (yawDelta < -180.0f) {
            yawDelta += 360.0f;
        }
        while (yawDelta > 180.0f) {
            yawDelta -= 360.0f;
        }
        // currentCameraYaw itself is never wrapped and can drift past ±180 over many turns.
        currentCameraYaw += yawDelta * cameraSmoothness;
        currentCameraPitch += (targetPitch - currentCameraPitch) * cameraSmoothness;

        // 更新玩家位置(模拟相机)
        if (mc.f_91074_ != null) {
            // Runs on every tick with a target; between ticks onRenderTick overrides this position
            // with the interpolated one.
            mc.f_91074_.m_6034_(currentCameraPos.f_82479_, currentCameraPos.f_82480_, currentCameraPos.f_82481_);
            mc.f_91074_.m_20334_(0, 0, 0);
            mc.f_91074_.m_146922_(currentCameraYaw);
            mc.f_91074_.m_146926_(currentCameraPitch);
            mc.f_91074_.m_5616_(currentCameraYaw);
            mc.f_91074_.m_5618_(currentCameraYaw);
        }
    }

    /**
     * 处理相机角度(用于渲染)
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Without an active, resolvable target it returns, leaving the angles the event already
        // carries.
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (targetPlayer == null) return;

        Player target = mc.f_91073_.m_46003_(targetPlayer);
        if (target == null || target.equals(mc.f_91074_)) return;

        long now = System.nanoTime();
        // Frame time in seconds, held in [0, 0.25] so a stall or clock step cannot overshoot.
        double dt = lastRotationNanos == 0L ? 0.0 : (now - lastRotationNanos) / 1.0e9;
        lastRotationNanos = now;
        if (dt < 0.0) dt = 0.0;
        if (dt > 0.25) dt = 0.25;

        // Frame-rate independent smoothing: at 60 frames per second dt ≈ 0.0167 and factor ≈ 0.15;
        // a 0.1 s frame gives ≈ 0.63.
        double factor = 1.0 - Math.exp(-dt / ROTATION_TIME_CONSTANT);
        float yawDelta = targetLookYaw - renderCameraYaw;
        while (yawDelta < -180.0f) {
            yawDelta += 360.0f;
        }
        while (yawDelta > 180.0f) {
            yawDelta -= 360.0f;
        }

        renderCameraYaw += yawDelta * factor;
        renderCameraPitch += (targetLookPitch - renderCameraPitch) * factor;

        // While a dolly runs, its eased blend from the saved start angles overwrites
        // renderCameraYaw and renderCameraPitch, so when it ends, smoothing continues from the
        // last dolly angle.
        double e = dollyEase(now);
        if (e >= 0.0) {
            float d = targetLookYaw - transFromYaw;
            while (d < -180f) d += 360f;
            while (d > 180f) d -= 360f;
            renderCameraYaw = transFromYaw + (float) (d * e);
            renderCameraPitch = transFromPitch + (float) ((targetLookPitch - transFromPitch) * e);
        }

        // Roll comes from getRenderRoll, which is 0 for fixed and rail shots.
        event.setYaw(renderCameraYaw);
        event.setPitch(renderCameraPitch);
        event.setRoll(getRenderRoll());
    }

    /**
     * 推轨强度：-1=未在推轨；0~1之间=用smoothstep缓动的进度。
     */
    private static double dollyEase(long now) {
        // Returns -1 when no dolly runs; onComputeCameraAngles treats any negative value as no
        // dolly.
        if (transFromPos == null) return -1;
        double t = ((now - transitionStartNanos) / 1.0e9) / TRANSITION_DOLLY_SEC;
        if (t <= 0.0) return 0.0;
        if (t >= 1.0) return 1.0;
        // Smoothstep example: t = 0.25 gives 0.15625 and t = 0.5 gives 0.5, so motion starts and
        // ends slowly.
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * 渲染帧：连续变焦插值与相机位置插值。
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Runs at the START phase of every frame, before the camera pose is used.
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // 变焦平滑插值（观众模式关闭时也生效）
        long now = System.nanoTime();
        // The zoom timer is separate from the rotation timer; its dt is capped at 0.25 s.
        double zdt = lastZoomNanos == 0L ? 0.0 : (now - lastZoomNanos) / 1.0e9;
        lastZoomNanos = now;
        if (zdt > 0.25) zdt = 0.25;
        double zTarget = currentZoomTarget();
        // Time constant 0.15 s: a change from 1x toward 4x reaches about 2.9x after 0.15 s (63% of
        // the gap).
        renderZoom += (zTarget - renderZoom) * (1.0 - Math.exp(-zdt / 0.15));
        // Snaps once within 0.001, so after zooming out onComputeFov's 1.0001 threshold is met
        // exactly.
        if (Math.abs(renderZoom - zTarget) < 0.001) renderZoom = zTarget;

        // Zoom smoothing has already run, so only the position interpolation below is limited to
        // spectator mode.
        if (!active) return;
        if (targetPlayer == null) return;

        Player target = mc.f_91073_.m_46003_(targetPlayer);
        if (target == null || target.equals(mc.f_91074_)) return;

        // Blends the previous and current tick positions by the partial tick.
        float pt = event.renderTickTime;
        double rx = Mth.m_14139_(pt, prevCameraPos.f_82479_, currentCameraPos.f_82479_);
        double ry = Mth.m_14139_(pt, prevCameraPos.f_82480_, currentCameraPos.f_82480_);
        double rz = Mth.m_14139_(pt, prevCameraPos.f_82481_, currentCameraPos.f_82481_);

        // The dolly eases from the saved start position toward the live interpolated one, with the
        // same smoothstep and start time as dollyEase, so position and angles finish together.
        if (transFromPos != null) {
            double raw = ((now - transitionStartNanos) / 1.0e9) / TRANSITION_DOLLY_SEC;
            if (raw >= 1.0) {
                transFromPos = null;
            } else {
                double e = raw <= 0 ? 0 : raw * raw * (3.0 - 2.0 * raw);
                // 推轨：从转场起点平滑过渡到当前机位
                rx = Mth.m_14139_(e, transFromPos.f_82479_, rx);
                ry = Mth.m_14139_(e, transFromPos.f_82480_, ry);
                rz = Mth.m_14139_(e, transFromPos.f_82481_, rz);
            }
        }

        mc.f_91074_.m_6034_(rx, ry, rz);
        mc.f_91074_.f_19854_ = rx;
        mc.f_91074_.f_19855_ = ry;
        mc.f_91074_.f_19856_ = rz;
        mc.f_91074_.m_20334_(0, 0, 0);
    }

    /**
     * 连续变焦：将平滑后的 renderZoom 作为 FOV 除数，FOV 下限 5 度。
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        // No change at 1x, so the game's FOV stays untouched; this applies whether or not
        // spectator mode is active.
        if (renderZoom <= 1.0001) return;
        // Example: a 70-degree FOV at 4x becomes 17.5 and at 8x becomes 8.75; the 5-degree floor
        // only matters when the incoming FOV is below 40.
        event.setFOV(Math.max(5.0, event.getFOV() / renderZoom));
    }

    /**
     * 调整当前视角的手动构图偏移，按视角存储。
     */
    public static void nudgeCamera(double dForward, double dLateral, double dVertical) {
        // Ignored while inactive; the offset belongs to the current view and stays with it when
        // switching away and back.
        if (!active) return;
        int i = currentViewMode.ordinal();
        viewOffForward[i] = clampOffset(viewOffForward[i] + dForward);
        viewOffLateral[i] = clampOffset(viewOffLateral[i] + dLateral);
        viewOffVertical[i] = clampOffset(viewOffVertical[i] + dVertical);
        showOffsetHint(false);
    }

    /** 调整当前视角水平角度。dYaw 正=向右转。按视角存储。 */
    public static void nudgeYaw(double dYaw) {
        // Clamped to ±90 degrees after adding the step.
        if (!active) return;
        int i = currentViewMode.ordinal();
        viewOffYaw[i] = Math.max(-VIEW_YAW_LIMIT, Math.min(VIEW_YAW_LIMIT, viewOffYaw[i] + dYaw));
        showOffsetHint(false);
    }

    /** 调整当前视角俯仰角度。dPitch 正=低头。按视角存储。 */
    public static void nudgePitch(double dPitch) {
        if (!active) return;
        int i = currentViewMode.ordinal();
        viewOffPitch[i] = Math.max(-VIEW_PITCH_LIMIT, Math.min(VIEW_PITCH_LIMIT, viewOffPitch[i] + dPitch));
        showOffsetHint(false);
    }

    /** 调整当前视角镜头滚转。按视角存储，仅渲染层面生效；固定机位/滑轨不滚转。 */
    public static void nudgeRoll(double dRoll) {
        if (!active) return;
        int i = currentViewMode.ordinal();
        viewOffRoll[i] = Math.max(-VIEW_ROLL_LIMIT, Math.min(VIEW_ROLL_LIMIT, viewOffRoll[i] + dRoll));
        showOffsetHint(false);
    }

    /** 当前视角的镜头滚转角（渲染用）。固定机位/滑轨返回 0。 */
    public static float getRenderRoll() {
        // Fixed and rail shots never roll, whatever the current view stores.
        if (!active) return 0f;
        if (fixedCamActive() || railActive()) return 0f;
        return (float) viewOffRoll[currentViewMode.ordinal()];
    }

    /**
     * 变焦增减：观众模式关闭时调整自由变焦，否则调整当前视角的变焦。
     */
    public static void nudgeZoom(double dZoom) {
        // While inactive the step goes to freeZoom instead of any view's zoom.
        if (!active) {
            freeZoom = clampZoom(freeZoom + dZoom);
            showFreeZoomHint();
            return;
        }
        int i = currentViewMode.ordinal();
        viewZoom[i] = clampZoom(viewZoom[i] + dZoom);
        showOffsetHint(false);
    }

    private static double clampZoom(double v) {
        return Math.max(VIEW_ZOOM_MIN, Math.min(VIEW_ZOOM_MAX, v));
    }

    /** 当前应追赶的变焦目标：观众模式关闭用 freeZoom；滑轨沿路径插值；其余用当前视角变焦。 */
    private static double currentZoomTarget() {
        // While the rail runs the zoom comes from the zooms recorded at its points, so view zoom
        // is ignored.
        if (!active) return freeZoom;
        if (railActive()) return railZoomAt(railDist);
        return viewZoom[currentViewMode.ordinal()];
    }

    private static void showFreeZoomHint() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Shares the throttle timestamp with showOffsetHint.
        long now = System.currentTimeMillis();
        if (now - lastOffsetHintTime < OFFSET_HINT_INTERVAL) return;
        lastOffsetHintTime = now;
        mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                "§b[导播] 望远变焦 %.2fx §7(=/- 变焦, End 复位; 添加摇臂路径点时会记录此变焦)",
                freeZoom)), true);
    }

    // ===== 固定机位 =====

    /** 固定机位是否激活。 */
    public static boolean fixedCamActive() {
        return fixedCamIndex >= 0 && fixedCamIndex < fixedCams.size();
    }

    /** 放置一个新固定机位，返回其索引。 */
    public static int addFixedCam(Vec3 pos) {
        // Duplicate positions are accepted; the returned index is the new last index.
        fixedCams.add(pos);
        return fixedCams.size() - 1;
    }

    public static int fixedCamCount() { return fixedCams.size(); }

    /**
     * Returns the live list, so changes made through it apply directly.
     */
    public static List<Vec3> getFixedCams() { return fixedCams; }

    public static int getFixedCamIndex() { return fixedCamIndex; }

    /** 切换到指定索引的固定机位。返回是否成功。 */
    public static boolean selectFixedCam(int index) {
        // Out-of-range indexes are rejected without changing any state.
        if (index < 0 || index >= fixedCams.size()) return false;
        railRunning = false;   // 选固定机位即停滑轨
        fixedCamIndex = index;
        beginTransition();
        return true;
    }

    /** 退出固定机位，回到跟随视角。 */
    public static void disableFixedCam() {
        // A transition starts only if a fixed camera really was active.
        boolean was = fixedCamActive();
        fixedCamIndex = -1;
        if (was) beginTransition();
    }

    /** 在循环中切换到下一个视角（跟随→固定机位1→固定机位2→…→跟随）。 */
    public static void cycleFixedCam() {
        railRunning = false;   // 切视角即停滑轨
        if (fixedCams.isEmpty()) {
            // 没有固定机位 → 只是跟随视角
            fixedCamIndex = -1;
            announceFixedCam();
            return;
        }
        // 循环：-1(跟随) → 0 → 1 → … → 末尾 → 回到 -1
        fixedCamIndex = (fixedCamIndex + 2) % (fixedCams.size() + 1) - 1;
        beginTransition();
        announceFixedCam();
    }

    public static void toggleFixedCam() {
        if (fixedCamActive()) {
            // Remembered so the next toggle reopens the same camera.
            lastFixedCamIndex = fixedCamIndex;
            disableFixedCam();
            announceFixedCam();
            return;
        }
        if (fixedCams.isEmpty()) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_(
                        "§c[导播] 还没有固定机位 — 先按放置固定机位键或用 /bcam setcam 放一个"), true);
            }
            return;
        }
        // Clamped because deletions or clearing may leave lastFixedCamIndex past the end.
        int idx = Math.max(0, Math.min(lastFixedCamIndex, fixedCams.size() - 1));
        selectFixedCam(idx);
        announceFixedCam();
    }

    /** 在玩家当前眼睛位置放置一个固定机位并立即切入。 */
    public static void placeFixedCamHere() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // The camera is placed at mc.f_91074_.m_146892_() and selected even when spectator mode is
        // off, so it is used as soon as the mode is enabled.
        Vec3 pos = mc.f_91074_.m_146892_();
        int idx = addFixedCam(pos);
        selectFixedCam(idx); // 立即切入
        mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                "§a[导播] 已放置固定机位 #%d §7(%.1f, %.1f, %.1f)§a 并切入", idx, pos.f_82479_, pos.f_82480_, pos.f_82481_)), true);
        if (!active) {
            mc.f_91074_.m_5661_(Component.m_237113_(
                    "§7[导播] 提示: 按 F1 开启观众模式即可看到该机位画面"), false);
        }
    }

    private static void announceFixedCam() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (fixedCamActive()) {
            Vec3 p = fixedCams.get(fixedCamIndex);
            mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                    "§b[导播] 固定机位 #%d §7(%.1f, %.1f, %.1f) — 相机不动, 只追踪目标",
                    fixedCamIndex, p.f_82479_, p.f_82480_, p.f_82481_)), true);
        } else {
            mc.f_91074_.m_5661_(Component.m_237113_(
                    "§7[导播] 已退出固定机位, 恢复跟踪镜头"), true);
        }
    }

    /** 删除固定机位；删的是激活机位则回到跟随，否则调整索引。返回是否成功。 */
    public static boolean deleteFixedCam(int index) {
        // Removing a camera before the active one shifts the index down (active 3, delete 1 gives
        // active 2); removing the active one returns to the follow view without a transition.
        if (index < 0 || index >= fixedCams.size()) return false;
        fixedCams.remove(index);
        if (fixedCamIndex == index) {
            fixedCamIndex = -1;
        } else if (fixedCamIndex > index) {
            fixedCamIndex--;
        }
        return true;
    }

    /** 微调固定机位朝向偏移。dYaw 正=向右转。 */
    public static void nudgeFixedCamYaw(double dYaw) {
        // Ignored unless a fixed camera is active; the correction then applies to every fixed
        // camera.
        if (!fixedCamActive()) return;
        fixedCamYawOffset = Math.max(-FIXED_CAM_YAW_LIMIT, Math.min(FIXED_CAM_YAW_LIMIT, fixedCamYawOffset + dYaw));
        showOffsetHint(false);
    }

    /** 微调固定机位俯仰。dPitch 正=低头。 */
    public static void nudgeFixedCamPitch(double dPitch) {
        if (!fixedCamActive()) return;
        fixedCamPitchOffset = Math.max(-FIXED_CAM_PITCH_LIMIT, Math.min(FIXED_CAM_PITCH_LIMIT, fixedCamPitchOffset + dPitch));
        showOffsetHint(false);
    }

    /** 复位固定机位的朝向校正。 */
    public static void resetFixedCamAim() {
        // Resets even when no fixed camera is active; the message only appears when one is.
        fixedCamYawOffset = 0.0;
        fixedCamPitchOffset = 0.0;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && fixedCamActive()) {
            mc.f_91074_.m_5661_(Component.m_237113_("§7[导播] 固定机位准星已复位"), true);
        }
    }

    /** 清空所有固定机位。 */
    public static void clearFixedCams() {
        // lastFixedCamIndex is left as it is; toggleFixedCam clamps it later.
        fixedCams.clear();
        fixedCamIndex = -1;
    }

    // ===== 扇形追踪镜头（ARC）参数调节 =====

    /** 复位扇形追踪参数，并重新起算扫动。 */
    public static void resetArcCamera() {
        arcRadius = ARC_DEFAULT_RADIUS;
        arcHeight = ARC_DEFAULT_HEIGHT;
        arcSweepAngle = ARC_DEFAULT_SWEEP_ANGLE;
        arcSpeed = ARC_DEFAULT_SPEED;
        // Zero makes the next ARC computation restart the sweep at its centre.
        arcStartTimeNanos = 0L;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && currentViewMode == ViewMode.ARC) {
            mc.f_91074_.m_5661_(Component.m_237113_("§7[导播] 扇形追踪参数已复位"), true);
        }
    }

    /** 调整扫动半径（方块）。dRadius 正=拉远，负=拉近。 */
    public static void nudgeArcRadius(double dRadius) {
        // The ARC nudges check only currentViewMode, so they also act while a fixed camera or the
        // rail has taken over the shot.
        if (currentViewMode != ViewMode.ARC) return;
        arcRadius = Math.max(ARC_RADIUS_LIMIT_MIN, Math.min(ARC_RADIUS_LIMIT_MAX, arcRadius + dRadius));
        showOffsetHint(false);
    }

    /** 调整相对目标的高度（方块）。dHeight 正=抬高，负=降低。 */
    public static void nudgeArcHeight(double dHeight) {
        if (currentViewMode != ViewMode.ARC) return;
        // Only a lower bound of 0 blocks; height has no upper limit, though the follow-shot
        // distance cap still limits the final position.
        arcHeight = Math.max(0.0, arcHeight + dHeight);
        showOffsetHint(false);
    }

    /** 调整单侧扫动角度。dSweep 正=加大扫动范围，负=收窄。 */
    public static void nudgeArcSweep(double dSweep) {
        if (currentViewMode != ViewMode.ARC) return;
        arcSweepAngle = Math.max(ARC_SWEEP_LIMIT_MIN, Math.min(ARC_SWEEP_LIMIT_MAX, arcSweepAngle + dSweep));
        showOffsetHint(false);
    }

    /** 调整扫动速度（周期/秒）。dSpeed 正=加快，负=放慢。 */
    public static void nudgeArcSpeed(double dSpeed) {
        if (currentViewMode != ViewMode.ARC) return;
        arcSpeed = Math.max(0.1, Math.min(5.0, arcSpeed + dSpeed));
        showOffsetHint(false);
    }

    /** 切换侧面视角左右。 */
    public static void toggleSide() {
        // Affects both SIDE and FLANK and is not stored per view.
        sideFlipped = !sideFlipped;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                    "§b[导播] 侧面视角: %s侧", sideFlipped ? "左" : "右")), true);
        }
    }

    // ===== 视角转场 =====

    /** 设置转场方式。 */
    public static void setTransitionMode(TransitionMode mode) {
        if (mode == null) return;
        transitionMode = mode;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 转场方式: " + mode.getDisplayName()), true);
        }
    }

    public static TransitionMode getTransitionMode() { return transitionMode; }

    /** 在 CUT→DOLLY→FADE 之间循环。 */
    public static void cycleTransitionMode() {
        // Routed through setTransitionMode so the chat confirmation appears.
        setTransitionMode(switch (transitionMode) {
            case CUT -> TransitionMode.DOLLY;
            case DOLLY -> TransitionMode.FADE;
            case FADE -> TransitionMode.CUT;
        });
    }

    /** 视角/固定机位切换时启动转场（方式由 transitionMode 决定）。 */
    private static void beginTransition() {
        long now = System.nanoTime();
        switch (transitionMode) {
            // CUT only sets snapRequested. The next updateCameraPosition consumes it by putting
            // the angles, and with server support the position, directly on the new shot.
            case CUT -> snapRequested = true;   // 下一tick硬切，防止插值错位
            // DOLLY records the current tick position and render angles as the blend's start and
            // does not set snapRequested, so the tick camera keeps its normal smoothing while
            // onRenderTick overrides the drawn position.
            case DOLLY -> {
                transFromPos = currentCameraPos;
                transFromYaw = renderCameraYaw;
                transFromPitch = renderCameraPitch;
                transitionStartNanos = now;
            }
            // FADE also snaps, hiding the hard cut behind a 0.35 s fade from black drawn in
            // onRenderGui.
            case FADE -> { snapRequested = true; fadeStartNanos = now; }
        }
    }

    // ===== 滑轨（摇臂） =====

    /** 滑轨是否正在沿路径运行（至少 2 个路径点）。 */
    public static boolean railActive() { return railRunning && railPoints.size() >= 2; }

    /**
     * Example: points (0,0,0), (10,0,0), (10,0,10) give 20 blocks open, and about 34.14 in LOOP
     * with the closing segment.
     */
    private static double railTotalLength() {
        int n = railPoints.size();
        if (n < 2) return 0;
        double total = 0;
        for (int i = 0; i < n - 1; i++) total += railPoints.get(i).m_82554_(railPoints.get(i + 1));
        if (railMode == RailMode.LOOP) total += railPoints.get(n - 1).m_82554_(railPoints.get(0)); // 闭合回起点
        return total;
    }

    /** 沿路径按弧长 dist 取插值位置（按 railMode 处理闭合/折返）。 */
    private static Vec3 railPointAt(double dist) {
        int n = railPoints.size();
        if (n == 0) return currentCameraPos;
        if (n == 1) return railPoints.get(0);
        // LOOP has one extra segment, from the last point back to the first through the (i + 1) %
        // n index.
        int segCount = railMode == RailMode.LOOP ? n : n - 1;
        double remaining = dist;
        for (int i = 0; i < segCount; i++) {
            Vec3 a = railPoints.get(i);
            Vec3 b = railPoints.get((i + 1) % n);
            double segLen = a.m_82554_(b);
            // Zero-length segments from duplicate points are skipped, which avoids division by
            // zero.
            if (segLen < 0.000001) continue;
            // Example with the path above: dist 15 lies 5 blocks into the second segment, giving
            // (10, 0, 5).
            if (remaining <= segLen) return a.m_82549_(b.m_82546_(a).m_82490_(remaining / segLen));
            remaining -= segLen;
        }
        // 超出总长 → 落到首点/末点
        return railMode == RailMode.LOOP ? railPoints.get(0) : railPoints.get(n - 1);
    }

    /** 沿路径按弧长 dist 插值变焦（与 railPointAt 同一段定位）。 */
    private static double railZoomAt(double dist) {
        int n = railPoints.size();
        // Any mismatch between point and zoom counts falls back to freeZoom.
        if (n == 0 || railZoom.size() != n) return freeZoom;
        if (n == 1) return railZoom.get(0);
        int segCount = railMode == RailMode.LOOP ? n : n - 1;
        double remaining = dist;
        for (int i = 0; i < segCount; i++) {
            double segLen = railPoints.get(i).m_82554_(railPoints.get((i + 1) % n));
            double za = railZoom.get(i);
            double zb = railZoom.get((i + 1) % n);
            if (segLen < 0.000001) continue;
            if (remaining <= segLen) return za + (zb - za) * (remaining / segLen);
            remaining -= segLen;
        }
        return railMode == RailMode.LOOP ? railZoom.get(0) : railZoom.get(n - 1);
    }

    private static void advanceRail() {
        double total = railTotalLength();
        if (total < 0.000001) { railDist = 0; return; }
        // Example: 6 blocks per second advances 0.3 blocks per tick.
        railDist += railSpeed / 20.0 * railDir;   // 每tick前进 速度/20 格
        switch (railMode) {
            // LOOP wraps into [0, total); the negative check covers a railDir of -1 left from
            // PINGPONG.
            case LOOP -> { railDist %= total; if (railDist < 0) railDist += total; }
            case PINGPONG -> {
                // PINGPONG reflects the overshoot: total 20 and dist 20.3 become 19.7 with
                // direction -1.
                if (railDist > total) { railDist = total - (railDist - total); railDir = -1; }
                else if (railDist < 0) { railDist = -railDist; railDir = 1; }
            }
            // ONCE parks at whichever end it reaches and keeps running there, so the camera holds
            // that point until stopped.
            case ONCE -> { if (railDist > total) railDist = total; else if (railDist < 0) railDist = 0; }
        }
    }

    /** 添加摇臂路径点，同时记录当前变焦到该点，返回总路径点数。 */
    public static int addRailPoint(Vec3 pos) {
        // Records currentZoomTarget: freeZoom when inactive, the rail's interpolated zoom while it
        // runs, otherwise the current view's zoom.
        return addRailPoint(pos, currentZoomTarget());
    }

    public static int addRailPoint(Vec3 pos, double zoom) {
        // Both lists are appended together so their indexes stay paired.
        railPoints.add(pos);
        railZoom.add(clampZoom(zoom));
        return railPoints.size();
    }

    public static void clearRail() {
        railPoints.clear();
        railZoom.clear();
        // Clearing also stops the rail and rewinds its distance and direction.
        railRunning = false;
        railDist = 0;
        railDir = 1;
    }

    /** 开始沿路径运行。点不足2个时返回false。 */
    public static boolean startRail() {
        if (railPoints.size() < 2) return false;
        // Starting the rail drops the fixed camera, and every run begins at the first point moving
        // forward.
        fixedCamIndex = -1;   // 滑轨接管机位
        railDist = 0;
        railDir = 1;
        railRunning = true;
        beginTransition();    // 按当前转场方式切入
        return true;
    }

    /** 停止摇臂运行，恢复跟随视角镜头。 */
    public static void stopRail() {
        // No transition starts when the rail was already stopped.
        if (!railRunning) return;
        railRunning = false;
        beginTransition();    // 按当前转场方式切回跟随视角
    }

    /** 开始/停止滑轨运行，并给出提示。 */
    public static void toggleRail() {
        Minecraft mc = Minecraft.m_91087_();
        if (railRunning) {
            stopRail();
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(
                    "§7[导播] 摇臂/滑轨已停止, 恢复跟踪镜头"), true);
            return;
        }
        if (!startRail()) {
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(
                    "§c[导播] 摇臂/滑轨至少需要 2 个路径点 (当前 " + railPoints.size() + " 个) — 按添加路径点键放置"), true);
            return;
        }
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                    "§b[导播] 摇臂/滑轨开始运行 §7(%d 点, %.1f 格/秒, %s)",
                    railPoints.size(), railSpeed, railMode.getDisplayName())), true);
            if (!active) mc.f_91074_.m_5661_(Component.m_237113_(
                    "§7[导播] 提示: 按 F1 开启观众模式即可看到滑轨画面"), false);
        }
    }

    /** 在玩家当前眼睛位置添加一个摇臂路径点。 */
    public static void addRailPointHere() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        Vec3 pos = mc.f_91074_.m_146892_();
        // The same zoom is stored with the point and shown in the message.
        double zoom = currentZoomTarget();
        int count = addRailPoint(pos, zoom);
        mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                "§a[导播] 已添加摇臂路径点 #%d §7(%.1f, %.1f, %.1f) 变焦 %.2fx§a — 共 %d 点",
                count - 1, pos.f_82479_, pos.f_82480_, pos.f_82481_, zoom, count)), true);
        if (count < 2) {
            mc.f_91074_.m_5661_(Component.m_237113_(
                    "§7[导播] 再放置至少 1 个路径点, 然后按摇臂开关键开始"), false);
        }
    }

    public static void setRailSpeed(double blocksPerSecond) {
        // Example: 100 becomes 40 and 0 becomes 0.2.
        railSpeed = Math.max(0.2, Math.min(40.0, blocksPerSecond));
    }

    public static double getRailSpeed() { return railSpeed; }

    public static void setRailMode(RailMode mode) {
        if (mode == null) return;
        railMode = mode;
    }

    public static RailMode getRailMode() { return railMode; }

    public static int railPointCount() { return railPoints.size(); }

    /**
     * Returns the live list; adding through it skips railZoom, which makes railZoomAt fall back to
     * freeZoom.
     */
    public static List<Vec3> getRailPoints() { return railPoints; }

    /** 滑轨是否正在运行。 */
    public static boolean isRailRunning() { return railRunning; }

    // ===== 构图复位与自由构图 =====

    /** 清空当前视角的位移/角度/变焦构图调整，回到该视角基准构图。 */
    public static void resetCameraOffset() {
        // While inactive only freeZoom is reset; per-view adjustments are untouched.
        if (!active) {
            // 观众模式关闭：把自由变焦调回 1.0
            freeZoom = 1.0;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_("§b[导播] 望远变焦已复位 (1.00x)"), true);
            }
            return;
        }
        // Clears every stored adjustment of the current view, including its zoom, then forces the
        // hint past the throttle.
        int i = currentViewMode.ordinal();
        viewOffForward[i] = 0; viewOffLateral[i] = 0; viewOffVertical[i] = 0;
        viewOffYaw[i] = 0; viewOffPitch[i] = 0; viewOffRoll[i] = 0; viewZoom[i] = 1.0;
        showOffsetHint(true);
    }

    /** 切换自由构图。关=锁定目标居中；开=构图偏移只平移镜头，目标可偏离画面中心。 */
    public static void toggleFreeCompose() {
        // Only changes how the aim is computed in updateCameraPosition; the camera position still
        // includes the offset.
        freeCompose = !freeCompose;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.f_91074_.m_5661_(Component.m_237113_(freeCompose
                ? "§d[导播] 自由构图: 开 §7(方向键平移镜头, 目标可偏离画面中心)"
                : "§b[导播] 自由构图: 关 §7(锁定居中)"), true);
    }

    private static double clampOffset(double value) {
        return Math.max(-VIEW_OFFSET_LIMIT, Math.min(VIEW_OFFSET_LIMIT, value));
    }

    /** 在 action bar 提示当前视角的构图偏移。force=是否忽略节流。 */
    private static void showOffsetHint(boolean force) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        long now = System.currentTimeMillis();
        // force skips the 150 ms throttle; every value shown belongs to the current view, not to a
        // fixed camera or the rail.
        if (!force && now - lastOffsetHintTime < OFFSET_HINT_INTERVAL) return;
        lastOffsetHintTime = now;
        int i = currentViewMode.ordinal();
        String mode = freeCompose ? "§d自由构图" : "§b锁定居中";
        mc.f_91074_.m_5661_(Component.m_237113_(String.format(
                "%s [%s] 前后 %+.1f  左右 %+.1f  高度 %+.1f  水平 %+.1f°  俯仰 %+.1f°  滚转 %+.1f°  变焦 %.2fx  §7(方向键/PgUp·PgDn 移动, Ins/Del 俯仰, [ ] 水平, Shift+[ ] 滚转, =/- 变焦, Home 构图, End 复位)",
                mode, currentViewMode.getDisplayName(),
                viewOffForward[i], viewOffLateral[i], viewOffVertical[i],
                viewOffYaw[i], viewOffPitch[i], viewOffRoll[i], viewZoom[i])), true);
    }

    /**
     * 渲染 HUD 叠加层
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // 转场淡入：从黑幕中淡回
        if (fadeStartNanos != 0L) {
            // Fade progress runs from 0 to 1 over 0.35 s; the state clears once it reaches 1.
            double ft = ((System.nanoTime() - fadeStartNanos) / 1.0e9) / TRANSITION_FADE_SEC;
            if (ft >= 1.0) {
                fadeStartNanos = 0L;
            } else {
                // Example: halfway, ft = 0.5 gives alpha 127 of 255; shifting it into the top byte
                // makes a black fill at that opacity.
                int alpha = (int) (255 * (1.0 - Math.max(0, ft)));
                if (alpha > 0) {
                    GuiGraphics gg = event.getGuiGraphics();
                    int w = mc.m_91268_().m_85445_();
                    int h = mc.m_91268_().m_85446_();
                    gg.m_280509_(0, 0, w, h, alpha << 24);
                }
            }
        }

        // The fade is drawn before this check, so it still shows when the info overlay is hidden.
        if (!showOverlay) return;

        // 隐藏界面时不绘制
        if (mc.f_91066_.f_92062_) return;

        Font font = getFont();
        if (font == null) return;

        // 简洁的信息叠层：车手 / 镜头 / 追踪模式
        String name = "--";
        if (targetPlayer != null) {
            Player target = mc.f_91073_.m_46003_(targetPlayer);
            if (target != null) name = target.m_7755_().getString();
        }
        String shot;
        // Rail first, then fixed camera, then view mode, matching the precedence in
        // updateCameraPosition.
        if (railActive()) {
            shot = "§d滑轨 " + railMode.getDisplayName() + "§f";
        } else if (fixedCamActive()) {
            shot = "§e固定机位 #" + fixedCamIndex + "§f";
        } else {
            shot = currentViewMode.getDisplayName();
        }
        String line = "§b● §f" + name + "  §7|  §f" + shot + "  §7|  §f" + currentTrackMode.getDisplayName();

        GuiGraphics g = event.getGuiGraphics();
        int screenWidth = mc.m_91268_().m_85445_();
        int textWidth = font.m_92895_(line);
        int boxWidth = textWidth + 20;
        // Centred: a 480-wide screen with 200-pixel text gives a 220-wide box at x = 130.
        int x = (screenWidth - boxWidth) / 2;
        int y = 6;

        // An 18-pixel translucent box with a one-pixel accent strip along its top edge; the text
        // is inset 10 pixels across and 5 down.
        g.m_280509_(x, y, x + boxWidth, y + 18, 0x90000000);
        g.m_280509_(x, y, x + boxWidth, y + 1, 0xFF00D0FF);   // 顶部青色强调条
        g.m_280488_(font, line, x + 10, y + 5, 0xFFFFFF);
    }
}
