package com.selberio.runelessrpg.client;

import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.CastContext;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.cost.ManaCosts;
import com.selberio.runelessrpg.cost.SpellCostInfo;
import com.selberio.runelessrpg.util.CostFormat;
import com.selberio.runelessrpg.util.DisplayUnit;

import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.cost.Ammo;
import net.spell_engine.internals.impact.SpellEstimation;

/**
 * Tooltip-side spell-cost handling: the item cost line, the mana line and the overcharge
 * readout, plus overcharge scaling of the spell's damage/heal preview.
 */
public final class ManaTooltip {

    private ManaTooltip() {}

    /**
     * Runs the original item cost query under {@link CastContext.Stage#BYPASS} and suppresses the
     * item cost for spells resolved to a rune cost; the separate "Mana" line calls out the mana cost.
     */
    public static Ammo.Result itemCostLine(Player player, Spell spell, ItemStack stack,
            Function<Object[], Ammo.Result> original) {
        // The original query runs under BYPASS. The finally block pops it even if the query
        // throws, keeping the context stack balanced.
        CastContext.push(CastContext.Stage.BYPASS);
        Ammo.Result result;
        try {
            result = original.apply(new Object[]{player, spell, stack});
        } finally {
            CastContext.pop();
        }
        if (player == null || result.item() == null) return result; // no item cost -- leave untouched
        // Suppress only rune costs; everything else is left untouched.
        Holder<Spell> holder = SpellRegistry.from(player.level()).wrapAsHolder(spell);
        SpellCostInfo info = ManaCosts.resolve(player.level(), holder);
        if (info.handled() && info.runeCost()) {
            // Keeps the satisfied flag but drops the item, count and list, so no item line is
            // drawn for rune-cost spells.
            return new Ammo.Result(result.satisfied(), null, 0, List.of());
        }
        return result;
    }

    /**
     * Appends a single "&lt;indent&gt;Mana: &lt;cost&gt;" line when the spell costs mana, followed by the
     * overcharge readout if any. Green when affordable, red when the player is short.
     */
    public static void appendManaLine(Holder<Spell> holder, Player player, int indentLevel, List<Component> lines) {
        if (player == null) return;
        SpellCostInfo info = ManaCosts.resolve(player.level(), holder);
        // Spells that cost no mana get no lines at all, including no overcharge readout.
        if (!info.costsMana()) return;
        double total = ManaCosts.cost(player, holder, info);
        // Affordability is checked at the START stage, so the colour reflects whether a cast could
        // begin now.
        boolean affordable = ManaCosts.canPay(player, holder, info, CastContext.Stage.START);
        Spell spell = holder.value();
        // Costs are multiplied into the display unit before formatting.
        double factor = DisplayUnit.factor();
        MutableComponent text;
        // In DRAIN mode channeled spells show the total and a per-second rate over the cast duration.
        if (info.channeled()
                && CostSettings.client().channelCostMode() == RunelessServerConfig.ChannelCostMode.DRAIN
                && spell.active.cast.duration > 0) {
            // The duration > 0 check avoids dividing by zero; zero-duration channels fall back to
            // the plain line. Example: total 30 over duration 3 shows 10 per second.
            double perSecond = total / spell.active.cast.duration;
            text = Component.translatable("spell.tooltip.runelessrpg.mana.channel",
                    CostFormat.format(total * factor), CostFormat.format(perSecond * factor));
        } else {
            text = Component.translatable("spell.tooltip.runelessrpg.mana", CostFormat.format(total * factor));
        }
        // indentLevel spaces; zero or negative gives no indent.
        String indent = indentLevel > 0 ? " ".repeat(indentLevel) : "";
        // The colour is set on the outer component, so it covers the indent and the cost text.
        lines.add(Component.literal(indent).append(text).withStyle(affordable ? ChatFormatting.GREEN : ChatFormatting.RED));
        appendOverchargeLine(holder, player, indent, lines);
    }

    /**
     * Appends an "overcharge" readout when the player's overcharge bonus boosts this
     * spell's damage and/or healing. The noun follows what this spell actually scales;
     * hybrids say both.
     */
    private static void appendOverchargeLine(Holder<Spell> holder, Player player, String indent, List<Component> lines) {
        // Turns the multiplier into a bonus fraction; 1.25 becomes 0.25, shown as 25.
        double bonus = ManaCosts.overchargeBonus(player, holder) - 1.0;
        // The 1e-9 tolerance hides rounding noise just above 1. Zero or negative bonuses never
        // show a readout.
        if (bonus <= 1e-9) return;
        Spell spell = holder.value();
        boolean damage = hasImpact(spell, Spell.Impact.Action.Type.DAMAGE);
        // Healing only counts when the server settings let overcharge affect healing.
        boolean healing = hasImpact(spell, Spell.Impact.Action.Type.HEAL)
                && CostSettings.client().overchargeAffectsHealing();
        String key;
        if (damage && healing) key = "spell.tooltip.runelessrpg.overcharge.both";
        else if (healing) key = "spell.tooltip.runelessrpg.overcharge.healing";
        else if (damage) key = "spell.tooltip.runelessrpg.overcharge.damage";
        else return;
        lines.add(Component.literal(indent)
                .append(Component.translatable(key, CostFormat.format(bonus * 100.0)))
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /** Whether the spell has an impact of this action type, base or via any modifier. */
    private static boolean hasImpact(Spell spell, Spell.Impact.Action.Type type) {
        // Null impact or modifier lists count as having no impacts.
        if (spell.impacts != null && spell.impacts.stream().anyMatch(i -> i.action.type == type)) return true;
        return spell.modifiers != null && spell.modifiers.stream().anyMatch(m ->
                m.impacts.stream().anyMatch(i -> i.action.type == type));
    }

    /**
     * Scales the spell's damage/heal preview ranges by the player's overcharge bonus.
     * Damage always scales; heals scale only when overcharge affects healing.
     * Spells with no overcharge bonus pass through unchanged.
     */
    public static SpellEstimation.EstimatedOutput withOvercharge(
            SpellEstimation.EstimatedOutput output, Holder<Spell> holder, Player player) {
        if (player == null) return output;
        double bonus = ManaCosts.overchargeBonus(player, holder);
        // Only an exact 1.0 passes through; any other multiplier, including one below 1, rebuilds
        // both lists.
        if (bonus == 1.0) return output;
        // With healing excluded, heals are scaled by 1.0, which leaves the values unchanged.
        double healScale = CostSettings.client().overchargeAffectsHealing() ? bonus : 1.0;
        // Example: a bonus of 1.5 turns a 4 to 6 damage range into 6 to 9.
        return new SpellEstimation.EstimatedOutput(
                output.damage().stream().map(r -> r.multiply(bonus)).toList(),
                output.heal().stream().map(r -> r.multiply(healScale)).toList());
    }

}
