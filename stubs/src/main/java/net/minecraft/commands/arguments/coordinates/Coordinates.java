// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Coordinates (not served here): a parsed
// position, absolute or relative (~) to the command source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
}
