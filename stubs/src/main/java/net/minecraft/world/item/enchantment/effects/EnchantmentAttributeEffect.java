// Stand-in for Minecraft's net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect (not served here):
// the minecraft:attributes enchantment effect, an attribute modifier whose amount grows with the level.
package net.minecraft.world.item.enchantment.effects;

import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.LevelBasedValue;

/**
 * This stub record implements no enchantment effect interface and has no codec() method, so it
 * only builds modifiers. Minecraft's version is a location-based effect that itself adds the
 * modifier to the wearer and removes it when the effect stops.
 */
public record EnchantmentAttributeEffect(ResourceLocation id, Holder<Attribute> attribute, LevelBasedValue amount,
        AttributeModifier.Operation operation) {
    private static final Codec<AttributeModifier.Operation> OPERATION_CODEC = Codec.STRING.comapFlatMap(name -> {
        for (AttributeModifier.Operation operation : AttributeModifier.Operation.values()) {
            if (operation.name().toLowerCase(Locale.ROOT).equals(name)) {
                return DataResult.success(operation);
            }
        }
        return DataResult.error(() -> "Unknown attribute operation: " + name);
    }, operation -> operation.name().toLowerCase(Locale.ROOT));
    public static final MapCodec<EnchantmentAttributeEffect> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(EnchantmentAttributeEffect::id),
            BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("attribute").forGetter(EnchantmentAttributeEffect::attribute),
            LevelBasedValue.CODEC.fieldOf("amount").forGetter(EnchantmentAttributeEffect::amount),
            OPERATION_CODEC.fieldOf("operation").forGetter(EnchantmentAttributeEffect::operation)
    ).apply(instance, EnchantmentAttributeEffect::new));

    /** The modifier id carries the slot name, so each slot's modifier can be removed on its own. */
    public AttributeModifier getModifier(int level, StringRepresentable slot) {
        return new AttributeModifier(id.withSuffix("/" + slot.getSerializedName()), amount.calculate(level), operation);
    }
}
