// Stand-in for Spell Engine's net.spell_engine.client.gui.SpellTooltip (not served here): the tooltip lines of an
// item's spells: name, description with estimated amounts, cast mode, cooldown and item cost.
package net.spell_engine.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.cost.Ammo;
import net.spell_engine.internals.impact.SpellEstimation;

public final class SpellTooltip {
    private SpellTooltip() {
    }

    /** Appends the lines of every spell the stack's container grants. */
    public static void addSpellLines(ItemStack itemStack, Player player, List<Component> lines) {
        for (String id : SpellContainerSource.containerOf(itemStack).spell_ids()) {
            SpellRegistry.from(player.level()).getHolder(ResourceLocation.parse(id)).ifPresent(spellEntry -> {
                lines.add(Component.literal(" ").append(Component.translatable(key(spellEntry, "name")))
                        .withStyle(ChatFormatting.GOLD));
                ArrayList<Component> details = new ArrayList<>();
                addSpellDetails(spellEntry, player, itemStack, 2, details);
                lines.addAll(details);
            });
        }
    }

    private static void addSpellDetails(Holder<Spell> spellEntry, Player player, ItemStack itemStack, int indentLevel,
            ArrayList<Component> lines) {
        Spell spell = spellEntry.value();
        String indent = " ".repeat(indentLevel);
        lines.add(Component.literal(indent + createDescription(spellEntry, player, itemStack, spell))
                .withStyle(ChatFormatting.GRAY));
        if (spell.active != null) {
            String seconds = format(spell.active.cast.duration);
            Component cast = switch (SpellCast.Mode.from(spell)) {
                case INSTANT -> Component.translatable("spell.tooltip.cast_instant");
                case CHARGE -> Component.translatable("spell.tooltip.cast_charge", seconds);
                case CHANNEL -> Component.translatable("spell.tooltip.cast_channel", seconds);
            };
            lines.add(Component.literal(indent).append(cast).withStyle(ChatFormatting.GOLD));
            if (spell.cost.cooldown.duration > 0) {
                lines.add(Component.literal(indent).append(Component.translatable("spell.tooltip.cooldown",
                        format(spell.cost.cooldown.duration))).withStyle(ChatFormatting.GOLD));
            }
            Ammo.Result ammo = Ammo.ammoForSpell(player, spell, itemStack);
            if (ammo.item() != null) {
                lines.add(Component.literal(indent).append(Component.translatable("spell.tooltip.ammo",
                                spell.cost.item.amount, HudMessages.itemName(ammo.item())))
                        .withStyle(ammo.satisfied() ? ChatFormatting.GRAY : ChatFormatting.RED));
            }
        }
    }

    /** The translated description with {damage} and {heal} replaced by the estimated amounts. */
    private static String createDescription(Holder<Spell> spellEntry, Player player, ItemStack itemStack, Spell spell) {
        SpellEstimation.EstimatedOutput estimate = SpellEstimation.estimate(spell, player, itemStack);
        return Component.translatable(key(spellEntry, "description")).getString()
                .replace("{damage}", format(estimate.damage()))
                .replace("{heal}", format(estimate.heal()));
    }

    private static String key(Holder<Spell> spellEntry, String suffix) {
        ResourceLocation id = spellEntry.unwrapKey().map(ResourceKey::location).orElse(SpellRegistry.ID);
        return "spell." + id.getNamespace() + "." + id.getPath() + "." + suffix;
    }

    private static String format(List<SpellEstimation.EstimatedValue> values) {
        return values.stream().map(value -> value.min() == value.max() ? format(value.min())
                : format(value.min()) + " - " + format(value.max())).collect(Collectors.joining(", "));
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
