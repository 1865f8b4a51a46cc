// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.RotationArgument (not served here): a yaw
// and a pitch in degrees such as "-90 0" or "~ ~10", each absolute or relative (~) to the command source's rotation.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class RotationArgument implements ArgumentType<Coordinates> {
    private static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 2 coordinates)"));

    public static RotationArgument rotation() {
        return new RotationArgument();
    }

    public static Coordinates getRotation(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] relative = new boolean[2];
        double[] value = Vec3Argument.read(reader, relative, ERROR_NOT_COMPLETE, false);
        return new Coordinates() {
            @Override
            public Vec3 getPosition(CommandSourceStack source) {
                // In the game a rotation argument still answers getPosition; this one throws.
                throw new UnsupportedOperationException("a rotation is no position");
            }

            @Override
            public Vec2 getRotation(CommandSourceStack source) {
                Vec2 origin = source.getRotation();
                return new Vec2((float) value[1] + (relative[1] ? origin.x : 0), (float) value[0] + (relative[0] ? origin.y : 0));
            }
        };
    }
}
