// Stand-in for Spell Engine's net.spell_engine.internals.cost.Ammo (not served here): finds a spell's item cost
// (an item id or #tag, e.g. runes) in the player's inventory; Spell Infinity on the casting item waives it.
package net.spell_engine.internals.cost;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.spell_engine.api.spell.Spell;
import org.jetbrains.annotations.Nullable;

public final class Ammo {
    private static final ResourceKey<net.minecraft.world.item.enchantment.Enchantment> SPELL_INFINITY =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("spell_engine", "spell_infinity"));

    private Ammo() {
    }

    public record Result(boolean satisfied, @Nullable Searched item, int consume, List<Source> sources) {
    }

    public record Searched(@Nullable TagKey<Item> tag, @Nullable Item item) {
        boolean matches(ItemStack stack) {
            return tag != null ? stack.is(tag) : stack.is(item);
        }
    }

    public record Source(ItemStack itemStack, int found, boolean isContainer) {
    }

    public static Result ammoForSpell(Player player, Spell spell, ItemStack casterStack) {
        Spell.Cost.Item cost = spell.cost != null ? spell.cost.item : null;
        if (cost == null || cost.id == null || cost.id.isEmpty() || player.getAbilities().instabuild) {
            return new Result(true, null, 0, List.of());
        }
        Searched searched = cost.id.startsWith("#")
                ? new Searched(TagKey.create(Registries.ITEM, ResourceLocation.parse(cost.id.substring(1))), null)
                : new Searched(null, BuiltInRegistries.ITEM.get(ResourceLocation.parse(cost.id)));
        boolean infinity = player.level().registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.getHolder(SPELL_INFINITY))
                .map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, casterStack) > 0)
                .orElse(false);
        if (infinity) {
            return new Result(true, searched, 0, List.of());
        }
        List<Source> sources = new ArrayList<>();
        int found = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize() && found < cost.amount; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && searched.matches(stack)) {
                int taken = Math.min(stack.getCount(), cost.amount - found);
                sources.add(new Source(stack, taken, false));
                found += taken;
            }
        }
        return new Result(found >= cost.amount, searched, cost.consume ? cost.amount : 0, sources);
    }
}
