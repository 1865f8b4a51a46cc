// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootDataManager (not served here): the reload listener
// that reads the loot tables (data/<ns>/loot_table/**.json) and hands them out by id.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;

public class LootDataManager extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    public static final LootDataManager INSTANCE = new LootDataManager();
    private static final Logger LOGGER = LogUtils.getLogger();

    private volatile Map<ResourceLocation, LootTable> tables = Map.of();

    public LootTable getLootTable(ResourceLocation id) {
        return tables.getOrDefault(id, LootTable.EMPTY);
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        return readJson(manager, "loot_table");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, LootTable> loaded = new HashMap<>();
        files.forEach((id, json) -> {
            try {
                loaded.put(id, LootTable.fromJson(json.getAsJsonObject()));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse loot table {}", id, e);
            }
        });
        tables = Map.copyOf(loaded);
        LOGGER.info("Loaded {} loot tables", loaded.size());
    }

    /** The topmost copy of every JSON file under data/<ns>/<dir>/, by id without folder and extension. */
    public static Map<ResourceLocation, JsonElement> readJson(ResourceManager manager, String dir) {
        Map<ResourceLocation, JsonElement> files = new TreeMap<>();
        for (Map.Entry<ResourceLocation, List<Resource>> file : manager.listResourceStacks(dir,
                id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(dir.length() + 1, path.length() - ".json".length()));
            List<Resource> stack = file.getValue();
            try (Reader reader = stack.get(stack.size() - 1).openAsReader()) {
                files.put(id, JsonParser.parseReader(reader));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read data file {}", file.getKey(), e);
            }
        }
        return files;
    }
}
