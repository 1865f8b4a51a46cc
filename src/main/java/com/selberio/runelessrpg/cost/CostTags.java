package com.selberio.runelessrpg.cost;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;

/**
 * Tag keys that group Spell Engine spells into cost categories, plus the rune item tag.
 * <p>
 * The spell tags live under {@code data/runelessrpg/tags/} in the spell registry's tag folder, e.g.
 * {@code cost/spells}, {@code cost/class_skills}, {@code cost/weapon_skills}, {@code cost/item_abilities} and
 * {@code cost/free}.
 */
public final class CostTags {
    /** Regular spells. */
    public static final TagKey<Spell> SPELLS = spell("cost/spells");

    /** Class skills. */
    public static final TagKey<Spell> CLASS_SKILLS = spell("cost/class_skills");

    /** Weapon skills. */
    public static final TagKey<Spell> WEAPON_SKILLS = spell("cost/weapon_skills");

    /** Item abilities. */
    public static final TagKey<Spell> ITEM_ABILITIES = spell("cost/item_abilities");

    /** Spells that are free. */
    public static final TagKey<Spell> FREE = spell("cost/free");

    /** All rune items ({@code runes:runes}). */
    public static final TagKey<Item> RUNES = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("runes", "runes"));

    /**
     * Holds constants only; never instantiated.
     */
    private CostTags() {
    }

    /**
     * Every spell tag is in the runelessrpg namespace on the spell registry. For example,
     * "cost/free" becomes runelessrpg:cost/free.
     */
    private static TagKey<Spell> spell(String path) {
        return TagKey.create(SpellRegistry.KEY, ResourceLocation.fromNamespaceAndPath("runelessrpg", path));
    }
}
