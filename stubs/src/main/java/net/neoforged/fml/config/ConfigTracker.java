// Stand-in for FML's net.neoforged.fml.config.ConfigTracker (not served here): the registered configs by type;
// loads them from a directory and posts ModConfigEvent.Loading (first load) or Reloading (later loads) to the
// owning mod's bus.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.io.ParsingException;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ModConfig.Type, List<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    /** The default file name is <modid>-<type>.toml; registering the same file again (a restarted host) replaces it. */
    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container) {
        String fileName = String.format(Locale.ROOT, "%s-%s.toml", container.getModId(), type.extension());
        ModConfig config = new ModConfig(type, spec, container, fileName);
        List<ModConfig> configs = configSets.computeIfAbsent(type, t -> new ArrayList<>());
        // Replacing an earlier config with the same file name differs from FML, which rejects a
        // second registration of a file name.
        configs.removeIf(existing -> existing.getFileName().equals(fileName));
        configs.add(config);
        return config;
    }

    /** Loads every config of the type from configBasePath/<file name>; a file that does not parse keeps the old values. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configSets.getOrDefault(type, List.of())) {
            boolean reload = config.isLoaded();
            Path file = configBasePath.resolve(config.getFileName());
            try {
                config.load(file);
            } catch (ParsingException e) {
                LOGGER.error("Failed to load config file {}: {}", file, e.getMessage());
                continue;
            }
            LOGGER.info("{} config file {}", reload ? "Reloaded" : "Loaded", file);
            config.getContainer().getEventBus().post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }
}
