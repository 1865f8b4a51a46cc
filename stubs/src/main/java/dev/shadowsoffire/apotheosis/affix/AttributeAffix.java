// Stand-in for Apotheosis' dev.shadowsoffire.apotheosis.affix.AttributeAffix (not served here): an affix giving one
// attribute modifier whose amount comes from the rarity's step function at the affix level (abstract here: the
// stand-in registers no codec of its own for it).
package dev.shadowsoffire.apotheosis.affix;

import java.util.Map;
import java.util.Set;

import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.placebo.util.StepFunction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

public abstract class AttributeAffix extends Affix {
    protected final Holder<Attribute> attribute;
    protected final AttributeModifier.Operation operation;
    protected final Map<LootRarity, StepFunction> values;
    protected final Set<LootCategory> categories;

    public AttributeAffix(AffixDefinition definition, Holder<Attribute> attribute, AttributeModifier.Operation operation,
            Map<LootRarity, StepFunction> values, Set<LootCategory> categories) {
        super(definition);
        this.attribute = attribute;
        this.operation = operation;
        this.values = values;
        this.categories = categories;
    }

    /** Gear of one of the categories (any category when none are listed), at a rarity that has a value. */
    @Override
    public boolean canApplyTo(ItemStack stack, LootCategory cat, LootRarity rarity) {
        return !cat.isNone() && (categories.isEmpty() || categories.contains(cat)) && values.containsKey(rarity);
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    /** The modifier this affix gives at a rarity and a level in [0, 1], named after the affix id. */
    public AttributeModifier createModifier(LootRarity rarity, float level) {
        return new AttributeModifier(AffixRegistry.INSTANCE.getKey(this), values.get(rarity).get(level),
                operation);
    }
}
