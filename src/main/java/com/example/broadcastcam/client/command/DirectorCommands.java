/*
 * Builds a client-side /bcam command tree when Forge raises its client command registration event,
 * and binds each branch to a static handler that passes the request to SpectatorMode. The handlers
 * keep no state of their own. Fixed camera positions, the active camera index, the transition mode
 * and the rail path, speed, mode and running flag are all read from or written to SpectatorMode,
 * so a list command shows whatever earlier commands changed. When no position is typed, sourcePos
 * supplies the executor's eye position. Each handler returns 1 on success, or reports an error and
 * returns 0 when SpectatorMode rejects the request.
 */
package com.example.broadcastcam.client.command;

import com.example.broadcastcam.client.SpectatorMode;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /bcam —— 导播总控指令:
 *   • /bcam setcam [pos]      放置一台固定机位 (缺省=执行者眼睛位置) 并**立即切入**: 相机停在该位置、
 *                             追踪当前目标。机位有编号, 可累计放置多台
 *   • /bcam cam <index>       切入第 index 台固定机位
 *   • /bcam cam off           退出固定机位, 恢复跟踪
 *   • /bcam listcam           列出全部固定机位 (及当前编号)
 *   • /bcam delcam <index>    删除第 index 台机位
 *   • /bcam clearcam          清空全部固定机位
 *   • /bcam transition <cut|dolly|fade>
 *                             设定切镜转场方式
 *   • /bcam rail add [pos]    追加一个滑轨路径点 (缺省=执行者眼睛位置)
 *   • /bcam rail clear        清空路径点
 *   • /bcam rail start        开始滑轨运行 (需至少 2 个路径点)
 *   • /bcam rail stop         停止滑轨
 *   • /bcam rail list         查看当前路径
 *   • /bcam rail speed <v>    设置滑轨速度 格/秒 (0.2 ~ 40)
 *   • /bcam rail mode <loop|pingpong|once>   设置滑轨模式
 */
@Mod.EventBusSubscriber(modid = "broadcastcam", value = Dist.CLIENT)
public class DirectorCommands {

    /**
     * Subscribed on the client side only, so /bcam is registered into the client dispatcher passed
     * with the event.
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // Every parameterless branch runs sourcePos, and the variant with a pos argument uses the
        // parsed coordinates instead. The integer(0) bound makes the parser reject negative
        // indices before a handler runs, so the handlers only see indices of 0 or more, and
        // SpectatorMode checks the upper end. The literal "off" cannot parse as an integer, so it
        // sits beside the index argument without clashing. doubleArg(0.2, 40.0) makes the parser
        // reject out-of-range speeds, so railSpeed only ever receives values inside that range.
        d.register(Commands.m_82127_("bcam")
            // ── 固定机位: 放置 / 切入 / 列出 / 删除 / 清空 / 退出 ──
            .then(Commands.m_82127_("setcam")
                .executes(ctx -> setCam(ctx, sourcePos(ctx)))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                    .executes(ctx -> setCam(ctx, Vec3Argument.m_120844_(ctx, "pos")))))
            .then(Commands.m_82127_("cam")
                .then(Commands.m_82127_("off").executes(DirectorCommands::camOff))
                .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                    .executes(ctx -> camSelect(ctx, IntegerArgumentType.getInteger(ctx, "index")))))
            .then(Commands.m_82127_("listcam").executes(DirectorCommands::listCam))
            .then(Commands.m_82127_("delcam")
                .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                    .executes(ctx -> delCam(ctx, IntegerArgumentType.getInteger(ctx, "index")))))
            .then(Commands.m_82127_("clearcam").executes(DirectorCommands::clearCam))
            // ── 切镜转场方式: cut / dolly / fade ──
            .then(Commands.m_82127_("transition")
                .then(Commands.m_82127_("cut")
                    .executes(ctx -> setTransition(ctx, SpectatorMode.TransitionMode.CUT)))
                .then(Commands.m_82127_("dolly")
                    .executes(ctx -> setTransition(ctx, SpectatorMode.TransitionMode.DOLLY)))
                .then(Commands.m_82127_("fade")
                    .executes(ctx -> setTransition(ctx, SpectatorMode.TransitionMode.FADE))))
            // ── 滑轨运镜 ──
            .then(Commands.m_82127_("rail")
                .then(Commands.m_82127_("add")
                    .executes(ctx -> railAdd(ctx, sourcePos(ctx)))
                    .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                        .executes(ctx -> railAdd(ctx, Vec3Argument.m_120844_(ctx, "pos")))))
                .then(Commands.m_82127_("clear").executes(DirectorCommands::railClear))
                .then(Commands.m_82127_("start").executes(DirectorCommands::railStart))
                .then(Commands.m_82127_("stop").executes(DirectorCommands::railStop))
                .then(Commands.m_82127_("list").executes(DirectorCommands::railList))
                .then(Commands.m_82127_("speed")
                    .then(Commands.m_82129_("v", DoubleArgumentType.doubleArg(0.2, 40.0))
                        .executes(ctx -> railSpeed(ctx, DoubleArgumentType.getDouble(ctx, "v")))))
                .then(Commands.m_82127_("mode")
                    .then(Commands.m_82127_("loop").executes(ctx -> railMode(ctx, SpectatorMode.RailMode.LOOP)))
                    .then(Commands.m_82127_("pingpong").executes(ctx -> railMode(ctx, SpectatorMode.RailMode.PINGPONG)))
                    .then(Commands.m_82127_("once").executes(ctx -> railMode(ctx, SpectatorMode.RailMode.ONCE)))))
        );
    }

    /** 用执行者眼睛位置 (无实体时用指令源位置) 作为机位/路径点. */
    private static Vec3 sourcePos(CommandContext<CommandSourceStack> ctx) {
        // With no entity behind the source, the source's own position is used instead of an eye
        // position.
        Entity e = ctx.getSource().m_81373_();
        return e != null ? e.m_146892_() : ctx.getSource().m_81371_();
    }

    private static int setCam(CommandContext<CommandSourceStack> ctx, Vec3 pos) {
        // addFixedCam returns the new camera's index, and that same index is selected straight
        // away, so the user does not need a separate cam command.
        int index = SpectatorMode.addFixedCam(pos);
        // 放置后立即切入, 无需手动 cam <index>
        SpectatorMode.selectFixedCam(index);
        // Coordinates are rounded to one decimal, for example (12.34, 64.0, -5.67) prints as
        // (12.3, 64.0, -5.7).
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            String.format("§a[导播] 已放置固定机位 #%d §7(%.1f, %.1f, %.1f)§a 并切入 — 相机固定, 追踪当前目标",
                index, pos.f_82479_, pos.f_82480_, pos.f_82481_)), false);
        // Even when spectator mode is inactive, the camera has already been stored and selected,
        // so only a hint is shown here.
        if (!SpectatorMode.isActive()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7[导播] 提示: 按 F1 开启观众模式后即可看到该机位画面"), false);
        }
        return 1;
    }

    private static int camSelect(CommandContext<CommandSourceStack> ctx, int index) {
        // selectFixedCam returns false for an index with no camera. The error message includes the
        // current count so the user can see the valid range, and the handler returns 0 to mark the
        // command as failed.
        if (!SpectatorMode.selectFixedCam(index)) {
            ctx.getSource().m_81352_(Component.m_237113_(
                "§c[导播] 没有编号为 #" + index + " 的固定机位 (共 " + SpectatorMode.fixedCamCount() + " 个)"));
            return 0;
        }
        // The get is reached only after selection succeeded, so the index is known to be inside
        // the list at this point.
        Vec3 p = SpectatorMode.getFixedCams().get(index);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            String.format("§b[导播] 已切入固定机位 #%d §7(%.1f, %.1f, %.1f)", index, p.f_82479_, p.f_82480_, p.f_82481_)), false);
        return 1;
    }

    private static int camOff(CommandContext<CommandSourceStack> ctx) {
        // Returns success whether or not a fixed camera was active.
        SpectatorMode.disableFixedCam();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7[导播] 已退出固定机位, 恢复跟踪镜头"), false);
        return 1;
    }

    private static int listCam(CommandContext<CommandSourceStack> ctx) {
        List<Vec3> cams = SpectatorMode.getFixedCams();
        if (cams.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7[导播] 尚未放置任何固定机位。用 /bcam setcam [x y z] 添加"), false);
            return 1;
        }
        // The active index is compared with each list position below, and an index that matches no
        // position leaves every entry unmarked.
        int active = SpectatorMode.getFixedCamIndex();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§e[导播] 固定机位共 " + cams.size() + " 个:"), false);
        for (int i = 0; i < cams.size(); i++) {
            // The feedback takes a lambda, which can only capture an effectively final variable,
            // so the loop counter is copied into idx.
            final int idx = i;
            Vec3 p = cams.get(i);
            String mark = (i == active) ? " §a<当前>" : "";
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                String.format("§7  #%d (%.1f, %.1f, %.1f)%s", idx, p.f_82479_, p.f_82480_, p.f_82481_, mark)), false);
        }
        return 1;
    }

    private static int delCam(CommandContext<CommandSourceStack> ctx, int index) {
        // deleteFixedCam reports false for a missing index. The remaining count is read after the
        // deletion, so it already excludes the removed camera.
        if (!SpectatorMode.deleteFixedCam(index)) {
            ctx.getSource().m_81352_(Component.m_237113_(
                "§c[导播] 没有编号为 #" + index + " 的固定机位"));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[导播] 已删除固定机位 #" + index + " §7(剩余 "
            + SpectatorMode.fixedCamCount() + " 个)"), false);
        return 1;
    }

    private static int clearCam(CommandContext<CommandSourceStack> ctx) {
        // Always reports success, including when the list was already empty.
        SpectatorMode.clearFixedCams();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[导播] 已清空全部固定机位"), false);
        return 1;
    }

    private static int setTransition(CommandContext<CommandSourceStack> ctx,
                                     SpectatorMode.TransitionMode mode) {
        SpectatorMode.setTransitionMode(mode);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[导播] 切镜转场方式: " + mode.getDisplayName()), false);
        return 1;
    }

    private static int railAdd(CommandContext<CommandSourceStack> ctx, Vec3 pos) {
        // addRailPoint returns the new total, so the new point's index is count - 1. For example,
        // adding a third point returns 3 and prints as #2 with a total of 3.
        int count = SpectatorMode.addRailPoint(pos);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            String.format("§a[导播] 已添加滑轨路径点 #%d §7(%.1f, %.1f, %.1f)§a — 共 %d 个",
                count - 1, pos.f_82479_, pos.f_82480_, pos.f_82481_, count)), false);
        return 1;
    }

    private static int railClear(CommandContext<CommandSourceStack> ctx) {
        SpectatorMode.clearRail();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[导播] 已清空滑轨路径"), false);
        return 1;
    }

    private static int railStart(CommandContext<CommandSourceStack> ctx) {
        // startRail refuses a path with fewer than two points. The error shows the current count
        // and how to add more, and the rail stays stopped.
        if (!SpectatorMode.startRail()) {
            ctx.getSource().m_81352_(Component.m_237113_(
                "§c[导播] 滑轨至少需要 2 个路径点 (当前 " + SpectatorMode.railPointCount()
                + " 个)。用 /bcam rail add [x y z] 添加"));
            return 0;
        }
        // Speed and mode are read back from SpectatorMode, so the message shows the settings the
        // rail actually starts with.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            String.format("§b[导播] 滑轨开始运行 §7(%d 点, %.1f 格/秒, %s)",
                SpectatorMode.railPointCount(), SpectatorMode.getRailSpeed(),
                SpectatorMode.getRailMode().getDisplayName())), false);
        // Like setCam, the rail is already running at this point, and the hint only explains why
        // nothing is visible yet.
        if (!SpectatorMode.isActive()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7[导播] 提示: 按 F1 开启观众模式后即可看到滑轨画面"), false);
        }
        return 1;
    }

    private static int railStop(CommandContext<CommandSourceStack> ctx) {
        SpectatorMode.stopRail();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§7[导播] 滑轨已停止, 恢复跟踪镜头"), false);
        return 1;
    }

    private static int railSpeed(CommandContext<CommandSourceStack> ctx, double v) {
        // The echo reads getRailSpeed rather than v, so it prints the value SpectatorMode stored.
        SpectatorMode.setRailSpeed(v);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            String.format("§a[导播] 滑轨速度: %.1f 格/秒", SpectatorMode.getRailSpeed())), false);
        return 1;
    }

    private static int railMode(CommandContext<CommandSourceStack> ctx, SpectatorMode.RailMode mode) {
        SpectatorMode.setRailMode(mode);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "§a[导播] 滑轨模式: " + mode.getDisplayName()), false);
        return 1;
    }

    private static int railList(CommandContext<CommandSourceStack> ctx) {
        // An empty path gets a hint instead of the header, and the command still counts as
        // successful.
        List<Vec3> pts = SpectatorMode.getRailPoints();
        if (pts.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§7[导播] 尚未设置滑轨路径点。用 /bcam rail add [x y z] 添加"), false);
            return 1;
        }
        // The header combines point count, speed, mode and running state, so a single listing
        // shows the complete rail setup.
        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(
            "§e[导播] 滑轨路径共 %d 点  速度 %.1f 格/秒  模式 %s  %s:",
            pts.size(), SpectatorMode.getRailSpeed(), SpectatorMode.getRailMode().getDisplayName(),
            SpectatorMode.isRailRunning() ? "§a运行中§e" : "§7已停止§e")), false);
        for (int i = 0; i < pts.size(); i++) {
            final int idx = i;
            // Points are printed in stored order, which is the order the rail travels them, with
            // the same one-decimal rounding as the other messages.
            Vec3 p = pts.get(i);
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                String.format("§7  #%d (%.1f, %.1f, %.1f)", idx, p.f_82479_, p.f_82480_, p.f_82481_)), false);
        }
        return 1;
    }
}
