// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper (not served here): enchantment level
// queries on item stacks (through NeoForge's GetEnchantmentLevelEvent).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantmentLevel(enchantment);
    }
}
