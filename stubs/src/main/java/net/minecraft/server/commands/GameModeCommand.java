// Stand-in for Minecraft's net.minecraft.server.commands.GameModeCommand (not served here): /gamemode <mode> [target].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("gamemode")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (GameType type : GameType.values()) {
            command.then(Commands.literal(type.name().toLowerCase(Locale.ROOT))
                    .executes(context -> setMode(context.getSource(), List.of(context.getSource().getPlayerOrException()), type))
                    .then(Commands.argument("target", EntityArgument.players())
                            .executes(context -> setMode(context.getSource(), EntityArgument.getPlayers(context, "target"), type))));
        }
        dispatcher.register(command);
    }

    private static int setMode(CommandSourceStack source, Collection<ServerPlayer> players, GameType type) throws CommandSyntaxException {
        Component mode = Component.translatable("gameMode." + type.name().toLowerCase(Locale.ROOT));
        int changed = 0;
        for (ServerPlayer player : players) {
            if (player.setGameMode(type)) {
                changed++;
                // Reports only to the command source; the game also tells a player changed by
                // someone else that their mode changed, while command feedback is on.
                source.sendSuccess(() -> player == source.getEntity() ? Component.translatable("commands.gamemode.success.self", mode)
                        : Component.translatable("commands.gamemode.success.other", player.getDisplayName(), mode), true);
            }
        }
        return changed;
    }
}
