// Stand-in for Spell Engine's net.spell_engine.internals.impact.SpellEstimation (not served here): the damage and
// heal amounts a spell would deal, for tooltips.
package net.spell_engine.internals.impact;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellParameters;

public final class SpellEstimation {
    private SpellEstimation() {
    }

    public record EstimatedValue(double min, double max) {
        public EstimatedValue multiply(double factor) {
            return new EstimatedValue(min * factor, max * factor);
        }
    }

    public record EstimatedOutput(List<EstimatedValue> damage, List<EstimatedValue> heal) {
    }

    public static EstimatedOutput estimate(Spell spell, Player player, ItemStack itemStack) {
        List<EstimatedValue> damage = new ArrayList<>();
        List<EstimatedValue> heal = new ArrayList<>();
        for (Spell.Impact impact : spell.impacts) {
            switch (impact.action.type) {
                case DAMAGE -> damage.add(value(impact.action.damage.spell_power_coefficient));
                case HEAL -> heal.add(value(impact.action.heal.spell_power_coefficient));
                default -> {
                }
            }
        }
        return new EstimatedOutput(damage, heal);
    }

    private static EstimatedValue value(float coefficient) {
        // This stub ignores the player and item and uses one fixed base power, so min always
        // equals max; Spell Engine estimates from the player's spell power and critical strike.
        double amount = coefficient * SpellParameters.BASE_SPELL_POWER;
        return new EstimatedValue(amount, amount);
    }
}
