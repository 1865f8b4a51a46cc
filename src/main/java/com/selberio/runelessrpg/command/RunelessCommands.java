/*
 * Registers an operator-only command tree on the dispatcher when the command registration event
 * fires, and routes each subcommand to one handler. The mana handlers read or write each target's
 * mana through ManaManager and echo the result. The cost handler looks the spell up in the
 * registry of the source's level, resolves its cost info through ManaCosts and prints a
 * step-by-step breakdown, stopping early when the spell is free or no player is available. The
 * report handler writes a spell cost report through SpellCostReport and returns the number of
 * spells written.
 */
package com.selberio.runelessrpg.command;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.cost.ManaCosts;
import com.selberio.runelessrpg.cost.SpellCostInfo;
import com.selberio.runelessrpg.cost.SpellCostReport;
import com.selberio.runelessrpg.mana.ManaManager;
import com.selberio.runelessrpg.potion.BorrowedPower;
import com.selberio.runelessrpg.util.CostFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;

/**
 * The RunelessRPG operator command {@code /runelessrpg}: mana get / set / add,
 * a step-by-step explanation of a spell's mana cost, and a spell cost report.
 */
public final class RunelessCommands {
    /**
     * Raised as a CommandSyntaxException when the spell id has no entry in the level's spell
     * registry; the id string fills the message.
     */
    private static final DynamicCommandExceptionType UNKNOWN_SPELL = new DynamicCommandExceptionType(
            id -> Component.translatable("commands.runelessrpg.cost.unknown", id));

    private RunelessCommands() {
    }

    /** Event hook for command registration. */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The whole tree requires the gamemaster permission level. "set" limits amount to at least
        // 0 in the parser, while "add" takes any double, so a negative amount subtracts mana. The
        // cost spell argument suggests ids from the current level's spell registry, and its player
        // argument is optional.
        dispatcher.register(Commands.literal("runelessrpg")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("mana")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.literal("get")
                                        .executes(RunelessCommands::get))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                                .executes(ctx -> change(ctx, false))))
                                .then(Commands.literal("add")
                                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> change(ctx, true))))))
                .then(Commands.literal("cost")
                        .then(Commands.argument("spell", ResourceLocationArgument.id())
                                .suggests((ctx, builder) -> SharedSuggestionProvider
                                        .suggestResource(SpellRegistry.from(ctx.getSource().getLevel()).keySet(), builder))
                                .executes(ctx -> cost(ctx, null))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> cost(ctx, EntityArgument.getPlayer(ctx, "player"))))))
                .then(Commands.literal("report")
                        .executes(RunelessCommands::report)));
    }

    /**
     * Sends one line per target with current mana, max mana and regen, each shown to one decimal.
     * The line goes only to the source (broadcast false), and the target count is returned as the
     * command result.
     */
    private static int get(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        for (ServerPlayer player : targets) {
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.runelessrpg.mana.get",
                    player.getDisplayName(), format(ManaManager.getMana(player)),
                    format(ManaManager.getMaxMana(player)), format(ManaManager.getManaRegen(player))), false);
        }
        return targets.size();
    }

    /**
     * Picks addMana or setMana for every target from the add flag and tags the change with the
     * COMMAND reason. Both branches report with the same "mana.set" message.
     */
    private static int change(CommandContext<CommandSourceStack> ctx, boolean add)
            throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        for (ServerPlayer player : targets) {
            if (add) {
                ManaManager.addMana(player, amount, ManaChangeEvent.Reason.COMMAND);
            } else {
                ManaManager.setMana(player, amount, ManaChangeEvent.Reason.COMMAND);
            }
            // Mana is read back after the change, so the message shows whatever value ManaManager
            // actually stored, not the requested amount. Broadcast is true, so other operators see
            // it too.
            ctx.getSource().sendSuccess(() -> Component.translatable("commands.runelessrpg.mana.set",
                    player.getDisplayName(), format(ManaManager.getMana(player)), format(ManaManager.getMaxMana(player))), true);
        }
        return targets.size();
    }

    /** Explains a spell's mana cost step by step, for the given player or the command source. */
    private static int cost(CommandContext<CommandSourceStack> ctx, ServerPlayer target)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "spell");
        // An unknown id aborts the command here, before anything is printed.
        var holder = SpellRegistry.from(source.getLevel()).getHolder(id)
                .orElseThrow(() -> UNKNOWN_SPELL.create(id.toString()));
        // An explicit player argument wins. Otherwise the source's own player is used, which is
        // null for non-player sources such as the server console.
        ServerPlayer player = target != null ? target : source.getPlayer();

        SpellCostInfo info = ManaCosts.resolve(source.getLevel(), holder);
        Spell spell = holder.value();
        source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.header", id.toString(),
                info.category().name(), info.source().name(), spell.tier), false);

        // For a spell that costs no mana, only the header and a "none" line are shown.
        if (!info.costsMana()) {
            source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.none"), false);
            return 1;
        }
        // A fixed cost is shown without the tier; a tier-based cost also shows the spell's tier
        // next to the calculation.
        source.sendSuccess(() -> info.fixed()
                ? Component.translatable("commands.runelessrpg.cost.base", info.calculation(), info.source().name())
                : Component.translatable("commands.runelessrpg.cost.base_tier", spell.tier, info.calculation(), info.source().name()), false);

        // Without a player, only the player-independent part of the breakdown (header and base
        // cost) is printed.
        if (player == null) {
            return 1;
        }
        // These values are captured before any message is sent, so every line that follows
        // describes the same snapshot of attributes and settings.
        CostSettings settings = CostSettings.server();
        double manaCost = player.getAttributeValue(RunelessAttributes.MANA_COST);
        double factor = ManaCosts.manaCostFactor(player, holder);
        double overcharge = player.getAttributeValue(RunelessAttributes.OVERCHARGE);
        double total = ManaCosts.cost(player, holder, info);

        source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.factors",
                player.getDisplayName(), percent(manaCost), percent(settings.minManaCostPercent() / 100d),
                percent(factor), percent(overcharge)), false);
        source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.result",
                CostFormat.format(total)), false);

        boolean infinity = ManaCosts.hasSpellInfinity(player, settings);
        source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.infinity",
                Component.translatable(infinity ? "gui.yes" : "gui.no"), settings.spellInfinityMode().name(),
                percent(ManaCosts.manaCostFloorPercent(player) / 100d)), false);

        // overchargeBonus returns a multiplier, so 1 is subtracted to get the extra fraction. For
        // example, 1.3 becomes 0.3, which is shown as 30.
        double bonus = ManaCosts.overchargeBonus(player, holder) - 1;
        source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.overcharge",
                CostFormat.format(bonus * 100), CostFormat.format(settings.overchargeDamageFactor()),
                Component.translatable(settings.overchargeAffectsHealing() ? "gui.yes" : "gui.no")), false);

        // Only channeled spells get the per-tick line. It spreads the total over the channel
        // ticks, so a total of 40 over 20 ticks shows 2 per tick.
        if (info.channeled()) {
            int ticks = ManaCosts.channelTicks(player, holder);
            source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.channel",
                    ticks, CostFormat.format(total / ticks), settings.channelCostMode().name(),
                    CostFormat.format(settings.channelStartPercent())), false);
        }

        // Both limits are printed negated, as a floor below zero; a limit of 50 shows as -50. In
        // DEBT mana mode the spell debt limit is replaced by "-", while the Borrowed Power limit
        // is printed in every mode.
        double debtLimit = ManaCosts.debtLimit(player, settings, total);
        double borrowedLimit = BorrowedPower.debtLimit(player, settings);
        source.sendSuccess(() -> Component.translatable("commands.runelessrpg.cost.debt",
                settings.manaMode().name(),
                settings.manaMode() == RunelessServerConfig.ManaMode.DEBT ? "-" : CostFormat.format(-debtLimit),
                Component.translatable(BorrowedPower.isActive(player) ? "gui.yes" : "gui.no"),
                CostFormat.format(-borrowedLimit)), false);
        return 1;
    }

    /**
     * A negative spell count from SpellCostReport means the write failed. In that case only the
     * file path is reported and 0 is returned. On success, the absolute normalized path is
     * broadcast and the spell count becomes the command result.
     */
    private static int report(CommandContext<CommandSourceStack> ctx) {
        SpellCostReport.Result result = SpellCostReport.write(ctx.getSource().getServer());
        if (result.spells() < 0) {
            ctx.getSource().sendFailure(Component.translatable("commands.runelessrpg.report.failed", result.file().toString()));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.runelessrpg.report.done",
                result.spells(), result.file().toAbsolutePath().normalize().toString()), true);
        return result.spells();
    }

    /**
     * Locale.ROOT keeps the decimal separator a period on every server, and the value is rounded
     * to one decimal place, so 12.345 becomes "12.3".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Takes a fraction and shows it as a percent, so 0.75 becomes CostFormat's rendering of 75
     * followed by "%".
     */
    private static String percent(double value) {
        return CostFormat.format(value * 100) + "%";
    }
}
