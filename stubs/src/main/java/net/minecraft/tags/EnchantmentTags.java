// Stand-in for Minecraft's net.minecraft.tags.EnchantmentTags (not served here): the vanilla enchantment tags used.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> ON_RANDOM_LOOT =
            TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("on_random_loot"));

    private EnchantmentTags() {
    }
}
