// Stand-in for Minecraft's net.minecraft.resources.RegistryDataLoader (not served here): builds a data-driven registry
// (damage types, enchantments, spells...) from data/<ns>/<registry folder>/**.json with the element codec, then binds its tags.
package net.minecraft.resources;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegistryDataLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryDataLoader.class);

    private RegistryDataLoader() {
    }

    public static <T> Registry<T> load(ResourceManager manager, ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {
        Registry<T> registry = new Registry<>(key);
        String directory = Registries.elementsDirPath(key);
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            // A file that fails to read or parse is only logged and skipped here, unlike
            // Minecraft, which collects such errors and then aborts the load with an
            // IllegalStateException.
            try (Reader reader = resource.openAsReader()) {
                elementCodec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
                        .resultOrPartial(error -> LOGGER.error("Couldn't parse {} {}: {}", key.location(), id, error))
                        .ifPresent(value -> registry.register(ResourceKey.create(key, id), value));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read {} {} from {}: {}", key.location(), id, resource.sourcePackId(), e.toString());
            }
        });
        TagLoader.loadAndBind(manager, registry);
        return registry;
    }
}
