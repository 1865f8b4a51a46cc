// Stand-in for Apotheosis' dev.shadowsoffire.apotheosis.loot.LootRarity (not served here): the item rarities, known by
// id (apotheosis:common ... apotheosis:mythic).
package dev.shadowsoffire.apotheosis.loot;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.ResourceLocation;

public record LootRarity(ResourceLocation id) {
    /**
     * Five fixed rarities; in Apotheosis rarities are loaded from data, so ids outside this map
     * can decode there.
     */
    public static final Map<ResourceLocation, LootRarity> BY_ID = Stream.of("common", "uncommon", "rare", "epic", "mythic")
            .map(name -> new LootRarity(ResourceLocation.fromNamespaceAndPath("apotheosis", name)))
            .collect(Collectors.toMap(LootRarity::id, rarity -> rarity));
    public static final Codec<LootRarity> CODEC = ResourceLocation.CODEC.comapFlatMap(
            id -> Optional.ofNullable(BY_ID.get(id)).map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown rarity: " + id)),
            LootRarity::id);

    public static <T> Codec<Map<LootRarity, T>> mapCodec(Codec<T> codec) {
        return Codec.unboundedMap(CODEC, codec);
    }
}
