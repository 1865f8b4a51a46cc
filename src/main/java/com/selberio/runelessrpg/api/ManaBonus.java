package com.selberio.runelessrpg.api;

import org.jetbrains.annotations.ApiStatus;

/**
 * The modifiers on a player's mana attributes, regrouped into one bonus per stat.
 *
 * @param maxMana   bonus on maximum mana
 * @param manaRegen bonus on mana regeneration
 */
@ApiStatus.Experimental
public record ManaBonus(Part maxMana, Part manaRegen) {

    /**
     * One stat's modifiers, regrouped the way vanilla stacks them: additions sum,
     * {@code ADD_MULTIPLIED_BASE} amounts sum into a single multiplier on the base, and each
     * {@code ADD_MULTIPLIED_TOTAL} multiplies on top.
     *
     * @param addValue           sum of the {@code ADD_VALUE} modifiers
     * @param addMultipliedBase  sum of the {@code ADD_MULTIPLIED_BASE} amounts
     * @param multiplyTotal      product of the {@code ADD_MULTIPLIED_TOTAL} factors
     */
    public record Part(double addValue, double addMultipliedBase, double multiplyTotal) {

        /** Identity: a stat without a single modifier. */
        public static final Part NONE = new Part(0.0, 0.0, 1.0);

        /**
         * Applies the bonus to a base: the base is raised by the additions, then scaled by the
         * summed base multipliers, then by the product of the total multipliers.
         */
        public double applyTo(double base) {
            // Example: base 100, addValue 20, addMultipliedBase 0.5, multiplyTotal 1.1 gives 120 ×
            // 1.5 × 1.1 = 198. NONE returns the base unchanged.
            return (base + addValue) * (1.0 + addMultipliedBase) * multiplyTotal;
        }
    }
}
