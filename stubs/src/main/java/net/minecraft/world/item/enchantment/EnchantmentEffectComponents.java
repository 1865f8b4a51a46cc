// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentEffectComponents (not served here): the
// enchantment effect kinds the stand-in reads; only minecraft:attributes.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;

public interface EnchantmentEffectComponents {
    /**
     * Not registered here, unlike Minecraft, which registers each of its effect component types.
     */
    DataComponentType<List<EnchantmentAttributeEffect>> ATTRIBUTES = DataComponentType.<List<EnchantmentAttributeEffect>>builder()
            .persistent(EnchantmentAttributeEffect.CODEC.codec().listOf()).build();
}
