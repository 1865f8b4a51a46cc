// Stand-in for Apotheosis' dev.shadowsoffire.apotheosis.loot.LootCategory (not served here): the kind of gear an item
// is (by item tag), which decides the affixes it may carry.
package dev.shadowsoffire.apotheosis.loot;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record LootCategory(String name, TagKey<Item> items) {
    public static final LootCategory NONE = new LootCategory("none", tag("apotheosis:none"));
    /**
     * Only six fixed categories, each matched by one item tag; Apotheosis defines more, such as
     * shield and trident.
     */
    public static final List<LootCategory> VALUES = List.of(
            new LootCategory("sword", tag("minecraft:swords")),
            new LootCategory("bow", tag("c:tools/bow")),
            new LootCategory("helmet", tag("minecraft:head_armor")),
            new LootCategory("chestplate", tag("minecraft:chest_armor")),
            new LootCategory("leggings", tag("minecraft:leg_armor")),
            new LootCategory("boots", tag("minecraft:foot_armor")));
    public static final Codec<LootCategory> CODEC = Codec.STRING.comapFlatMap(
            name -> VALUES.stream().filter(c -> c.name.equals(name)).findFirst().map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown loot category: " + name)),
            LootCategory::name);
    public static final Codec<Set<LootCategory>> SET_CODEC = CODEC.listOf().xmap(HashSet::new, List::copyOf);

    private static TagKey<Item> tag(String id) {
        return TagKey.create(Registries.ITEM, ResourceLocation.parse(id));
    }

    public static LootCategory forItem(ItemStack stack) {
        return VALUES.stream().filter(category -> stack.is(category.items)).findFirst().orElse(NONE);
    }

    public boolean isNone() {
        return this == NONE;
    }
}
