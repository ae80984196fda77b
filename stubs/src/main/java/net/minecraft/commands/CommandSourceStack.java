// Stand-in of Minecraft 1.20.1's CommandSourceStack (not the game): who runs a command, where, and where its
// answers go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, Vec3 position, Consumer<Component> output) {
        this.entity = entity;
        this.position = position;
        this.output = output;
    }

    /** getEntity */
    public Entity m_81373_() { return entity; }

    /** getPosition */
    public Vec3 m_81371_() { return position; }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { output.accept(message.get()); }

    /** sendFailure */
    public void m_81352_(Component message) { output.accept(message); }
}
