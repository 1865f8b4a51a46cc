/*
 * Extends Apotheosis' attribute affix with two optional item tags that narrow where the affix can
 * roll. The codec reads the parent affix's fields plus "items" and "exclude_items", and the
 * constructor stores the two tags for canApplyTo. canApplyTo first requires the parent's checks,
 * then requires membership in the whitelist tag, then requires absence from the blacklist tag.
 * getCodec returns this class's codec so that Apotheosis encodes and decodes the filter fields
 * together with the rest of the affix.
 */
package com.selberio.runelessrpg.compat.apotheosis;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.shadowsoffire.apotheosis.affix.Affix;
import dev.shadowsoffire.apotheosis.affix.AffixDefinition;
import dev.shadowsoffire.apotheosis.affix.AttributeAffix;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.placebo.codec.PlaceboCodecs;
import dev.shadowsoffire.placebo.util.StepFunction;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Apotheosis' {@link AttributeAffix}, limited by an item-tag whitelist and/or an
 * item-tag blacklist.
 */
public class FilteredAttributeAffix extends AttributeAffix {
    /**
     * Decoding accepts a tag id with or without a leading "#", so "#c:tools" and "c:tools" give
     * the same tag. A string that does not parse as a resource location yields a DataResult error
     * instead of throwing. Encoding always writes the "#" form.
     */
    private static final Codec<TagKey<Item>> ITEM_TAG = Codec.STRING.comapFlatMap(
            value -> {
                ResourceLocation id = ResourceLocation.tryParse(value.startsWith("#") ? value.substring(1) : value);
                return id == null
                        ? DataResult.error(() -> "Invalid item tag: " + value)
                        : DataResult.success(TagKey.create(Registries.ITEM, id));
            },
            tag -> "#" + tag.location());

    /**
     * The fields are listed in the same order as the constructor parameters, as apply requires. A
     * missing "items" or "exclude_items" field decodes to Optional.empty.
     */
    public static final Codec<FilteredAttributeAffix> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Affix.affixDef(),
            BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("attribute").forGetter(a -> a.attribute),
            PlaceboCodecs.enumCodec(AttributeModifier.Operation.class).fieldOf("operation").forGetter(a -> a.operation),
            LootRarity.mapCodec(StepFunction.CODEC).fieldOf("values").forGetter(a -> a.values),
            LootCategory.SET_CODEC.fieldOf("categories").forGetter(a -> a.categories),
            ITEM_TAG.optionalFieldOf("items").forGetter(a -> a.items),
            ITEM_TAG.optionalFieldOf("exclude_items").forGetter(a -> a.excludeItems)
    ).apply(inst, FilteredAttributeAffix::new));

    /**
     * When empty, there is no whitelist and the item is not restricted by tag.
     */
    private final Optional<TagKey<Item>> items;
    private final Optional<TagKey<Item>> excludeItems;

    public FilteredAttributeAffix(AffixDefinition def, Holder<Attribute> attribute, AttributeModifier.Operation operation,
            Map<LootRarity, StepFunction> values, Set<LootCategory> categories,
            Optional<TagKey<Item>> items, Optional<TagKey<Item>> excludeItems) {
        super(def, attribute, operation, values, categories);
        this.items = items;
        this.excludeItems = excludeItems;
    }

    @Override
    public boolean canApplyTo(ItemStack stack, LootCategory cat, LootRarity rarity) {
        // The parent's category and rarity checks come first, so the tag filters can only narrow
        // where the affix applies, never widen it.
        if (!super.canApplyTo(stack, cat, rarity)) {
            return false;
        }
        if (this.items.isPresent() && !stack.is(this.items.get())) {
            return false;
        }
        // The blacklist is checked after the whitelist, so a stack in both tags is rejected.
        return this.excludeItems.isEmpty() || !stack.is(this.excludeItems.get());
    }

    @Override
    public Codec<? extends Affix> getCodec() {
        // Returning this codec rather than the parent's keeps the two tag fields when Apotheosis
        // serializes the affix.
        return CODEC;
    }
}
