// Stand-in for Minecraft's net.minecraft.world.item.enchantment.LevelBasedValue (not served here): a number that
// depends on the enchantment level; a constant, or {"type": "minecraft:linear", "base", "per_level_above_first"}.
package net.minecraft.world.item.enchantment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record LevelBasedValue(float base, float perLevelAboveFirst) {
    /**
     * The type field is ignored, so any object with these two fields decodes as linear; Minecraft
     * dispatches on type.
     */
    private static final Codec<LevelBasedValue> LINEAR_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("base").forGetter(LevelBasedValue::base),
            Codec.FLOAT.fieldOf("per_level_above_first").forGetter(LevelBasedValue::perLevelAboveFirst)
    ).apply(instance, LevelBasedValue::new));
    public static final Codec<LevelBasedValue> CODEC = Codec.either(Codec.FLOAT, LINEAR_CODEC).xmap(
            either -> either.map(constant -> new LevelBasedValue(constant, 0), linear -> linear),
            value -> value.perLevelAboveFirst == 0 ? Either.left(value.base) : Either.right(value));

    public float calculate(int level) {
        return base + perLevelAboveFirst * (level - 1);
    }
}
