// Stand-in for Apotheosis' dev.shadowsoffire.apotheosis.affix.AffixRegistry (a Placebo DynamicRegistry, not served
// here): affix codecs by type id, and the reload listener that decodes data/<ns>/affixes/**.json (with their
// "neoforge:conditions") through them.
package dev.shadowsoffire.apotheosis.affix;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class AffixRegistry extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    public static final AffixRegistry INSTANCE = new AffixRegistry();
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceLocation, Codec<? extends Affix>> codecs = new HashMap<>();
    private volatile Map<ResourceLocation, Affix> affixes = Map.of();

    public final void registerCodec(ResourceLocation type, Codec<? extends Affix> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Duplicate affix codec " + type);
        }
    }

    @Nullable
    public Affix getValue(ResourceLocation id) {
        return affixes.get(id);
    }

    @Nullable
    public ResourceLocation getKey(Affix affix) {
        return affixes.entrySet().stream().filter(e -> e.getValue() == affix).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        return LootDataManager.readJson(manager, "affixes");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Affix> loaded = new HashMap<>();
        files.forEach((id, json) -> {
            if (!ICondition.conditionsMatched(JsonOps.INSTANCE, json)) {
                return;
            }
            JsonElement typeJson = json.getAsJsonObject().get("type");
            ResourceLocation type = typeJson == null ? null : ResourceLocation.tryParse(typeJson.getAsString());
            Codec<? extends Affix> codec = type == null ? null : codecs.get(type);
            if (codec == null) {
                LOGGER.error("Affix {} has unknown type {}", id, type);
                return;
            }
            codec.parse(JsonOps.INSTANCE, json).resultOrPartial(error -> LOGGER.error("Could not decode affix {}: {}", id, error))
                    .ifPresent(affix -> loaded.put(id, affix));
        });
        affixes = Map.copyOf(loaded);
        LOGGER.info("Loaded {} affixes", loaded.size());
    }
}
