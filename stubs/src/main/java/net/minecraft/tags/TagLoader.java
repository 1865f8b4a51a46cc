// Stand-in for Minecraft's net.minecraft.tags.TagLoader (not served here): reads data/<ns>/tags/<registry>/**.json from every
// pack (in pack order, honouring "replace"), resolves "#tag" references and optional entries, and binds the tags.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private record Entry(String id, boolean tag, boolean required) {
    }

    private TagLoader() {
    }

    public static <T> void loadAndBind(ResourceManager manager, Registry<T> registry) {
        String directory = Registries.tagsDirPath(registry.key());
        Map<ResourceLocation, List<Entry>> files = new LinkedHashMap<>();
        manager.listResourceStacks(directory, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            ResourceLocation tagId = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            List<Entry> entries = files.computeIfAbsent(tagId, id -> new ArrayList<>());
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    // Only "values" is read, so NeoForge's "remove" list in a tag file is ignored
                    // here.
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        entries.add(entry(value));
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read tag {} from {}: {}", tagId, resource.sourcePackId(), e.toString());
                }
            }
        });
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        Map<ResourceLocation, Set<Holder<T>>> resolved = new LinkedHashMap<>();
        for (ResourceLocation tagId : files.keySet()) {
            Set<Holder<T>> holders = resolve(tagId, files, registry, resolved, new HashSet<>());
            bound.put(TagKey.create(registry.key(), tagId), List.copyOf(holders));
        }
        registry.bindTags(bound);
    }

    private static Entry entry(JsonElement value) {
        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
        boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                || value.getAsJsonObject().get("required").getAsBoolean();
        return id.startsWith("#") ? new Entry(id.substring(1), true, required) : new Entry(id, false, required);
    }

    private static <T> Set<Holder<T>> resolve(ResourceLocation tagId, Map<ResourceLocation, List<Entry>> files,
            Registry<T> registry, Map<ResourceLocation, Set<Holder<T>>> resolved, Set<ResourceLocation> visiting) {
        Set<Holder<T>> done = resolved.get(tagId);
        if (done != null) {
            return done;
        }
        if (!visiting.add(tagId)) {
            LOGGER.error("Tag cycle through {} in {}", tagId, registry.key().location());
            return Set.of();
        }
        Set<Holder<T>> holders = new LinkedHashSet<>();
        for (Entry entry : files.get(tagId)) {
            ResourceLocation id = ResourceLocation.tryParse(entry.id());
            if (entry.tag() && id != null && files.containsKey(id)) {
                holders.addAll(resolve(id, files, registry, resolved, visiting));
            } else if (!entry.tag() && id != null && registry.containsKey(id)) {
                holders.add(registry.getHolder(id).orElseThrow());
            } else if (entry.required()) {
                LOGGER.warn("Tag {} in {} skips missing {}{}", tagId, registry.key().location(), entry.tag() ? "#" : "", entry.id());
            }
        }
        resolved.put(tagId, holders);
        return holders;
    }
}
