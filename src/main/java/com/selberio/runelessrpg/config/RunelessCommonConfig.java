/*
 * Builds a NeoForge config spec with one "brewing" section of eight string entries, each naming
 * the item for one potion brewing step. The static initializer opens the section, defines every
 * entry through the helper with its recipe comment and default item id, closes the section and
 * only then builds SPEC. The public value fields are all assigned in that same block.
 */
package com.selberio.runelessrpg.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config holding the brewing ingredients. All values are item
 * identifiers; an empty string disables that recipe. Changed ingredients take
 * effect after a restart (client and server).
 */
public final class RunelessCommonConfig {
    /**
     * Assigned last, after all eight entries are defined and the section is closed, so the built
     * spec contains every entry.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<String> MANA_INGREDIENT;
    public static final ModConfigSpec.ConfigValue<String> STRONG_MANA_INGREDIENT;
    public static final ModConfigSpec.ConfigValue<String> MAGICAL_STABILITY_INGREDIENT;
    public static final ModConfigSpec.ConfigValue<String> LONG_MAGICAL_STABILITY_INGREDIENT;
    public static final ModConfigSpec.ConfigValue<String> BORROWED_POWER_INGREDIENT;
    public static final ModConfigSpec.ConfigValue<String> MANA_HARVEST_INGREDIENT;
    public static final ModConfigSpec.ConfigValue<String> LONG_MANA_HARVEST_INGREDIENT;
    public static final ModConfigSpec.ConfigValue<String> STRONG_MANA_HARVEST_INGREDIENT;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Opening the section nests the following keys under it, so for example the first entry's
        // path is brewing.manaIngredient.
        builder.comment(
                "Brewing ingredients (item ids). Empty = recipe disabled. Changes need a restart (client and server).",
                "Splash and lingering variants (gunpowder, dragon's breath) and tipped arrows work like vanilla")
                .push("brewing");

        MANA_INGREDIENT = ingredient(builder, "manaIngredient",
                "Awkward Potion -> Potion of Mana", "minecraft:lapis_lazuli");
        STRONG_MANA_INGREDIENT = ingredient(builder, "strongManaIngredient",
                "Potion of Mana -> Potion of Mana II", "minecraft:glowstone_dust");
        MAGICAL_STABILITY_INGREDIENT = ingredient(builder, "magicalStabilityIngredient",
                "Potion of Mana -> Potion of Magical Stability", "minecraft:amethyst_shard");
        // Defaults may repeat across entries (redstone here and for the long mana harvest step)
        // because each entry has its own key.
        LONG_MAGICAL_STABILITY_INGREDIENT = ingredient(builder, "longMagicalStabilityIngredient",
                "Potion of Magical Stability -> long Potion of Magical Stability", "minecraft:redstone");
        BORROWED_POWER_INGREDIENT = ingredient(builder, "borrowedPowerIngredient",
                "Potion of Mana -> Potion of Borrowed Power", "minecraft:fermented_spider_eye");
        MANA_HARVEST_INGREDIENT = ingredient(builder, "manaHarvestIngredient",
                "Potion of Mana -> Potion of Mana Harvest", "minecraft:rabbit_foot");
        LONG_MANA_HARVEST_INGREDIENT = ingredient(builder, "longManaHarvestIngredient",
                "Potion of Mana Harvest -> long Potion of Mana Harvest", "minecraft:redstone");
        STRONG_MANA_HARVEST_INGREDIENT = ingredient(builder, "strongManaHarvestIngredient",
                "Potion of Mana Harvest -> Potion of Mana Harvest II", "minecraft:glowstone_dust");

        // Closes the section opened above before building, so the builder's nesting is balanced
        // when SPEC is built.
        builder.pop();
        SPEC = builder.build();
    }

    private static ModConfigSpec.ConfigValue<String> ingredient(
            ModConfigSpec.Builder builder, String key, String recipe, String defaultId) {
        // The validator accepts any String, including an empty one, so an id's format is not
        // checked here; only non-string values fail validation.
        return builder
                .comment(recipe)
                .define(key, defaultId, value -> value instanceof String);
    }

    /**
     * No instances; the class holds only static state.
     */
    private RunelessCommonConfig() {
    }
}
