package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.api.ManaCategory;
import com.selberio.runelessrpg.util.CostFormat;

/**
 * What a spell costs, and where the number comes from.
 *
 * <p>The base cost is either a fixed datapack value or the tier cost scaled by a
 * datapack factor and the category multiplier. Cast-time scaling, such as
 * overcharge and the mana cost factor, is applied separately.
 */
public record SpellCostInfo(ManaCategory category, Source source,
                            double baseCost, boolean runeCost, boolean channeled, int tier,
                            boolean fixed, double tierCost, double factor, double multiplier) {

    /** Where the cost comes from. */
    public enum Source { TAG, RUNE, DATAPACK, BUILTIN, FREE, NONE }

    /**
     * No cost, factor 1 and multiplier 0. With NONE or FREE, costsMana() is false.
     */
    static SpellCostInfo noCost(ManaCategory category, Source source,
                                boolean runeCost, boolean channeled, int tier) {
        return new SpellCostInfo(category, source, 0.0D, runeCost, channeled, tier,
                false, 0.0D, 1.0D, 0.0D);
    }

    /** Whether the cost system handles this spell at all. */
    public boolean handled() {
        // FREE spells count as handled but never spend mana.
        return category != ManaCategory.NONE;
    }

    /** Whether casting it spends mana, which a {@link ManaCategory#FREE free} spell does not. */
    public boolean costsMana() {
        return category != ManaCategory.NONE && category != ManaCategory.FREE;
    }

    /**
     * The cost as a product of its factors, left out when there is just one, for
     * the tooltip. {@code 1.8 × 2.5 × 2.0 = 9}, or just {@code 30} on its own.
     */
    public String calculation() {
        // A fixed cost has no factors to show, so only its amount is printed.
        if (fixed || (factor == 1.0D && multiplier == 1.0D)) {
            return CostFormat.format(baseCost);
        }

        // Factors of 1 are left out, so tier cost 10, factor 1 and multiplier 0.5 read as "10 ×
        // 0.5 = 5".
        var text = new StringBuilder(CostFormat.format(tierCost));
        if (factor != 1.0D) {
            text.append(" × ").append(CostFormat.format(factor));
        }
        if (multiplier != 1.0D) {
            text.append(" × ").append(CostFormat.format(multiplier));
        }
        return text.append(" = ").append(CostFormat.format(baseCost)).toString();
    }
}
