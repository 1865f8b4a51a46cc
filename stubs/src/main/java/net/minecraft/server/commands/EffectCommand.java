// Stand-in for Minecraft's net.minecraft.server.commands.EffectCommand (not served here):
// /effect give <targets> <effect> [seconds] [amplifier] and /effect clear [targets] [effect].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import org.jetbrains.annotations.Nullable;

/**
 * Takes only players as targets, unlike the game's /effect, whose give and clear accept any
 * entities and act on the living ones among them; give here also has no infinite duration and no
 * hide-particles argument.
 */
public class EffectCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(
            id -> Component.translatable("argument.resource.not_found", id, "minecraft:mob_effect"));
    private static final SimpleCommandExceptionType ERROR_GIVE_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.effect.give.failed"));
    private static final SimpleCommandExceptionType ERROR_CLEAR_EVERYTHING_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.effect.clear.everything.failed"));
    private static final SimpleCommandExceptionType ERROR_CLEAR_SPECIFIC_FAILED =
            new SimpleCommandExceptionType(Component.translatable("commands.effect.clear.specific.failed"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("effect").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("clear")
                        .executes(context -> clear(context, List.of(context.getSource().getPlayerOrException()), null))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(context -> clear(context, EntityArgument.getPlayers(context, "targets"), null))
                                .then(Commands.argument("effect", ResourceLocationArgument.id())
                                        .executes(context -> clear(context, EntityArgument.getPlayers(context, "targets"),
                                                effect(context))))))
                .then(Commands.literal("give")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("effect", ResourceLocationArgument.id())
                                        .executes(context -> give(context, null, 0))
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                                .executes(context -> give(context,
                                                        IntegerArgumentType.getInteger(context, "seconds"), 0))
                                                .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                        .executes(context -> give(context,
                                                                IntegerArgumentType.getInteger(context, "seconds"),
                                                                IntegerArgumentType.getInteger(context, "amplifier")))))))));
    }

    private static Holder<MobEffect> effect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        var id = ResourceLocationArgument.getId(context, "effect");
        return BuiltInRegistries.MOB_EFFECT.getHolder(id).orElseThrow(() -> ERROR_UNKNOWN.create(id));
    }

    /** Instant effects take the number as ticks (default 1), the others as seconds (default 30). */
    private static int give(CommandContext<CommandSourceStack> context, @Nullable Integer seconds, int amplifier)
            throws CommandSyntaxException {
        Holder<MobEffect> effect = effect(context);
        boolean instant = effect.value().isInstantenous();
        int duration = seconds != null ? (instant ? seconds : seconds * 20) : (instant ? 1 : 600);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        int count = 0;
        for (ServerPlayer player : targets) {
            if (player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true, true),
                    context.getSource().getEntity())) {
                count++;
            }
        }
        if (count == 0) {
            throw ERROR_GIVE_FAILED.create();
        }
        // Always sends the single-target message naming the first player, where the game sends the
        // multiple-target message with a count when more than one target was given.
        context.getSource().sendSuccess(() -> Component.translatable("commands.effect.give.success.single",
                effect.value().getDisplayName(), targets.iterator().next().getDisplayName()), true);
        return count;
    }

    private static int clear(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets,
            @Nullable Holder<MobEffect> effect) throws CommandSyntaxException {
        int count = 0;
        for (ServerPlayer player : targets) {
            if (effect == null ? player.removeAllEffects() : player.removeEffect(effect)) {
                count++;
            }
        }
        if (count == 0) {
            throw (effect == null ? ERROR_CLEAR_EVERYTHING_FAILED : ERROR_CLEAR_SPECIFIC_FAILED).create();
        }
        // Same single-target message as in give, even when several players were cleared.
        Component name = targets.iterator().next().getDisplayName();
        context.getSource().sendSuccess(() -> effect == null
                ? Component.translatable("commands.effect.clear.everything.success.single", name)
                : Component.translatable("commands.effect.clear.specific.success.single",
                        effect.value().getDisplayName(), name), true);
        return count;
    }
}
