// Stand-in for NeoForge's net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent (not served here): posted
// whenever enchantment levels of a stack are read; listeners may change the levels.
package net.neoforged.neoforge.event.enchanting;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.Event;
import org.jetbrains.annotations.Nullable;

public class GetEnchantmentLevelEvent extends Event {
    private final ItemEnchantments.Mutable enchantments;
    @Nullable
    private final Holder<Enchantment> targetEnchant;
    private final HolderLookup.RegistryLookup<Enchantment> lookup;

    /**
     * The stack is dropped here, so there is no getStack as NeoForge's event has.
     */
    public GetEnchantmentLevelEvent(ItemStack stack, ItemEnchantments.Mutable enchantments,
            @Nullable Holder<Enchantment> targetEnchant, HolderLookup.RegistryLookup<Enchantment> lookup) {
        this.enchantments = enchantments;
        this.targetEnchant = targetEnchant;
        this.lookup = lookup;
    }

    public ItemEnchantments.Mutable getEnchantments() {
        return enchantments;
    }

    /** True when all levels are being read, or when the single enchantment being read is this one. */
    public boolean isTargetting(ResourceKey<Enchantment> key) {
        return targetEnchant == null || targetEnchant.is(key);
    }

    public Optional<Holder.Reference<Enchantment>> getHolder(ResourceKey<Enchantment> key) {
        return lookup.get(key);
    }
}
