// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Vec3Argument (not served here): three
// coordinates such as "1 64 -2.5" or "~ ~1 ~"; whole absolute x and z numbers are centred on the block.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    private static final SimpleCommandExceptionType ERROR_INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] value = read(reader, relative, ERROR_INCOMPLETE, true);
        return source -> {
            Vec3 origin = source.getPosition();
            return new Vec3(value[0] + (relative[0] ? origin.x : 0), value[1] + (relative[1] ? origin.y : 0),
                    value[2] + (relative[2] ? origin.z : 0));
        };
    }

    /** Reads as many numbers as relative has room for, each absolute or relative (~); centre: whole x and z + 0.5. */
    static double[] read(StringReader reader, boolean[] relative, SimpleCommandExceptionType incomplete, boolean centre)
            throws CommandSyntaxException {
        double[] value = new double[relative.length];
        for (int axis = 0; axis < relative.length; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw incomplete.createWithContext(reader);
                reader.skip();
            }
            // Only ~ marks a relative axis; the game also takes ^ local coordinates, which here
            // fail in readDouble.
            relative[axis] = reader.canRead() && reader.peek() == '~';
            if (relative[axis]) reader.skip();
            int start = reader.getCursor();
            if (reader.canRead() && reader.peek() != ' ') {
                value[axis] = reader.readDouble();
            } else if (!relative[axis]) {
                throw incomplete.createWithContext(reader);
            }
            boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
            if (centre && !relative[axis] && axis != 1 && whole) value[axis] += 0.5;
        }
        return value;
    }
}
