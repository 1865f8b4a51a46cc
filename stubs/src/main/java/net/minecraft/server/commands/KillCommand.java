// Stand-in for Minecraft's net.minecraft.server.commands.KillCommand (not served here): /kill [targets] kills the
// source entity or the selected entities (generic kill damage, no player credit).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // With no targets, this stub treats the source as a player, so it fails for a source that
        // is not a player. Minecraft's /kill uses any source entity here.
        dispatcher.register(Commands.literal("kill").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> kill(context.getSource(), List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> kill(context.getSource(), EntityArgument.getEntities(context, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity target : targets) {
            target.kill();
        }
        source.sendSuccess(() -> targets.size() == 1
                ? Component.translatable("commands.kill.success.single", targets.iterator().next().getDisplayName())
                : Component.translatable("commands.kill.success.multiple", targets.size()), true);
        return targets.size();
    }
}
