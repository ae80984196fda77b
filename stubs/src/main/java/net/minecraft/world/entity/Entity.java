// Stand-in of Minecraft 1.20.1's Entity (not the game): position, rotation and motion as the mod uses them.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Entity {
    /**
     * One eye height for every pose; the game's player uses 1.62 only when standing and a lower
     * one when sneaking, swimming or sleeping.
     */
    private static final double EYE_HEIGHT = 1.62;

    private final UUID uuid;
    private final String name;
    private double x, y, z;
    /** previous tick x/y/z */
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    private float yHeadRot, yBodyRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean noGravity;

    public Entity(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public Vec3 m_146892_() { return new Vec3(x, y + EYE_HEIGHT, z); }

    public Vec3 m_20154_() { return m_20252_(1.0F); }

    /** view vector from yaw and pitch */
    public Vec3 m_20252_(float partialTicks) {
        // partialTicks is ignored, so the result is never blended with the previous tick's
        // rotation as it is in the game.
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float m_146908_() { return yRot; }

    public void m_146922_(float yaw) { yRot = yaw; }

    public float m_146909_() { return xRot; }

    public void m_146926_(float pitch) { xRot = pitch; }

    public void m_5616_(float yaw) { yHeadRot = yaw; }

    public void m_5618_(float yaw) { yBodyRot = yaw; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean value) { noGravity = value; }

    public double m_20185_() { return x; }

    public double m_20189_() { return z; }

    public UUID m_20148_() { return uuid; }

    public Component m_7755_() { return Component.m_237113_(name); }
}
