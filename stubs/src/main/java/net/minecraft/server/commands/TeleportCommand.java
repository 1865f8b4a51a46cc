// Stand-in for Minecraft's net.minecraft.server.commands.TeleportCommand (not served here): /tp <location> [<rotation>]
// moves the player who runs it there, in the same level, turned to the rotation (yaw, pitch) when one is given.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.RotationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers only tp, which in the game redirects to teleport, and moves only the running
        // player, where the game moves the source entity and also takes targets and destination
        // entities.
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(context -> teleport(context.getSource(), Vec3Argument.getVec3(context, "location"),
                                context.getSource().getRotation()))
                        .then(Commands.argument("rotation", RotationArgument.rotation())
                                .executes(context -> teleport(context.getSource(), Vec3Argument.getVec3(context, "location"),
                                        RotationArgument.getRotation(context, "rotation").getRotation(context.getSource()))))));
    }

    private static int teleport(CommandSourceStack source, Vec3 pos, Vec2 rotation) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        player.teleportTo(source.getLevel(), pos.x, pos.y, pos.z, Mth.wrapDegrees(rotation.y), Mth.clamp(rotation.x, -90.0F, 90.0F));
        source.sendSuccess(() -> Component.translatable("commands.teleport.success.location.single", player.getDisplayName(),
                String.format(java.util.Locale.ROOT, "%f", pos.x), String.format(java.util.Locale.ROOT, "%f", pos.y),
                String.format(java.util.Locale.ROOT, "%f", pos.z)), true);
        return 1;
    }
}
