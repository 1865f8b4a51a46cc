// Stand-in for Spell Engine's net.spell_engine.api.spell.registry.SpellRegistry (not served here): the data-driven
// spell registry spell_engine:spell, read from data/<ns>/spell/*.json with its tags from tags/spell_engine/spell/.
package net.spell_engine.api.spell.registry;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.Reader;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpellRegistry {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("spell_engine", "spell");
    public static final ResourceKey<Registry<Spell>> KEY = ResourceKey.createRegistryKey(ID);
    private static final String DIRECTORY = "spell";
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LoggerFactory.getLogger(SpellRegistry.class);

    private SpellRegistry() {
    }

    public static Registry<Spell> from(Level level) {
        return level.registryAccess().registryOrThrow(KEY);
    }

    /** Builds the registry from the loaded data packs; the server puts it into its RegistryAccess. */
    public static Registry<Spell> load(ResourceManager manager) {
        Registry<Spell> registry = new Registry<>(KEY);
        manager.listResources(DIRECTORY, file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(DIRECTORY.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                Registry.register(registry, id, GSON.fromJson(reader, Spell.class));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read spell {}: {}", id, e.toString());
            }
        });
        TagLoader.loadAndBind(manager, registry);
        return registry;
    }
}
