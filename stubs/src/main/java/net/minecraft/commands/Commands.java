// Stand-in for Minecraft's net.minecraft.commands.Commands (not served here): the server's command dispatcher,
// the node builders, and running a typed line with the game's error output.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.commands.AttributeCommand;
import net.minecraft.server.commands.EffectCommand;
import net.minecraft.server.commands.EnchantCommand;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.ReloadCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.TeleportCommand;

import org.slf4j.Logger;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the vanilla commands that have stand-ins. */
    public Commands() {
        // No RegisterCommandsEvent is posted from this constructor, unlike NeoForge's, so only
        // these commands exist.
        GameModeCommand.register(dispatcher);
        AttributeCommand.register(dispatcher);
        EffectCommand.register(dispatcher);
        EnchantCommand.register(dispatcher);
        GiveCommand.register(dispatcher);
        ReloadCommand.register(dispatcher);
        SummonCommand.register(dispatcher);
        KillCommand.register(dispatcher);
        TeleportCommand.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a line with or without its leading slash; errors go to the source as red chat lines. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        try {
            // No CommandEvent is posted before execution here, unlike NeoForge's command path.
            dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component c ? c : Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                // Unlike Minecraft, this context line has no click event that suggests the command
                // again.
                MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY);
                if (cursor > 10) context.append("...");
                context.append(e.getInput().substring(Math.max(0, cursor - 10), cursor));
                if (cursor < e.getInput().length()) {
                    context.append(Component.literal(e.getInput().substring(cursor)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                }
                context.append(Component.translatable("command.context.here").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.sendFailure(context);
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            // Minecraft also attaches the exception message as hover text; here only the plain
            // translated line is sent.
            source.sendFailure(Component.translatable("command.failed"));
        }
    }
}
