// Stand-in of Minecraft 1.20.1's Vec3Argument (not the game): three numbers, each absolute, or ~ / ~n
// relative to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public record Coordinate(boolean relative, double value) {
        double resolve(double origin) { return relative ? origin + value : value; }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {}

    /** vec3 */
    public static Vec3Argument m_120841_() { return new Vec3Argument(); }

    /** getVec3 */
    public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
        Coordinates c = context.getArgument(name, Coordinates.class);
        Vec3 origin = context.getSource().m_81371_();
        return new Vec3(c.x.resolve(origin.f_82479_), c.y.resolve(origin.f_82480_), c.z.resolve(origin.f_82481_));
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinate x = readCoordinate(reader);
        Coordinate y = readCoordinate(reader);
        return new Coordinates(x, y, readCoordinate(reader));
    }

    private static Coordinate readCoordinate(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == ' ') reader.skip();
        if (!reader.canRead()) throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') return new Coordinate(true, 0);
        }
        // Reads the number as written: unlike the game, an absolute x or z with no decimal point
        // gets no 0.5 added, and ^ local coordinates are not accepted.
        return new Coordinate(relative, reader.readDouble());
    }
}
