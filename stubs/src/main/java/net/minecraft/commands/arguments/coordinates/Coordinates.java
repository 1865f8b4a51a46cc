// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates (not served here): a parsed
// position, or a rotation, absolute or relative (~) to the command source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);

    /** As a rotation (RotationArgument): x is the pitch, y the yaw. */
    default Vec2 getRotation(CommandSourceStack source) {
        // The game's coordinates answer both calls; here only one works.
        throw new UnsupportedOperationException("a position is no rotation");
    }
}
