// Stand-in for Minecraft's net.minecraft.server.commands.ReloadCommand (not served here): /reload reloads the data packs
// (mod and stand-in resources plus the world's data packs) and resyncs them to the players.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class ReloadCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("reload").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.translatable("commands.reload.success"), true);
                    context.getSource().getServer().reloadResources();
                    return 0;
                }));
    }
}
