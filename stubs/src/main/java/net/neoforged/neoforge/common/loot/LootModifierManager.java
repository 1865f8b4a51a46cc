// Stand-in for NeoForge's net.neoforged.neoforge.common.loot.LootModifierManager (not served here): the reload listener
// that reads data/neoforge/loot_modifiers/global_loot_modifiers.json (all packs in order, "replace" honoured) and
// decodes each listed modifier from data/<ns>/loot_modifiers/<path>.json.
package net.neoforged.neoforge.common.loot;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.slf4j.Logger;

public class LootModifierManager extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    public static final LootModifierManager INSTANCE = new LootModifierManager();
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DIR = "loot_modifiers";
    private static final ResourceLocation INDEX = ResourceLocation.fromNamespaceAndPath("neoforge", DIR + "/global_loot_modifiers.json");

    private volatile List<IGlobalLootModifier> modifiers = List.of();
    private Set<ResourceLocation> entries = Set.of();

    public List<IGlobalLootModifier> getAllLootMods() {
        return modifiers;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Set<ResourceLocation> listed = new LinkedHashSet<>();
        for (Resource index : manager.listResourceStacks(DIR, INDEX::equals).getOrDefault(INDEX, List.of())) {
            try (Reader reader = index.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    listed.clear();
                }
                // A repeated entry keeps its first place in this stub, since LinkedHashSet.add
                // leaves an element that is already present where it is. NeoForge removes a
                // repeated entry and adds it again, so a later pack that lists it moves it to the
                // end of the order.
                json.getAsJsonArray("entries").forEach(entry -> listed.add(ResourceLocation.parse(entry.getAsString())));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read global loot modifier list from pack {}", index.sourcePackId(), e);
            }
        }
        entries = listed;
        return LootDataManager.readJson(manager, DIR);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (ResourceLocation id : entries) {
            JsonElement json = files.get(id);
            if (json == null) {
                LOGGER.warn("Global loot modifier {} is listed but has no file", id);
            } else if (ICondition.conditionsMatched(JsonOps.INSTANCE, json)) {
                IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(error -> LOGGER.warn("Could not decode global loot modifier {}: {}", id, error))
                        .ifPresent(loaded::add);
            }
        }
        modifiers = List.copyOf(loaded);
        LOGGER.info("Loaded {} global loot modifiers", loaded.size());
    }
}
