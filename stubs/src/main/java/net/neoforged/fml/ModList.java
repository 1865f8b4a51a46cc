// Stand-in for FML's net.neoforged.fml.ModList (not served here): the mods the host loaded, by id.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static ModList instance = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList of(Collection<ModContainer> mods) {
        instance = new ModList();
        mods.forEach(mod -> instance.containers.put(mod.getModId(), mod));
        return instance;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
