// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager (not served here): a resource
// manager over an ordered pack list (later packs override earlier ones).
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * Unlike Minecraft's, this is not closeable, reads no .mcmeta metadata and applies no pack filter
 * sections that hide files of lower packs.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            PackResources pack = packs.get(i);
            var stream = pack.getResource(type, id);
            if (stream != null) {
                return Optional.of(new Resource(pack, stream));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> top = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> top.put(id, stack.get(stack.size() - 1)));
        return top;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> stacks = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (ResourceLocation id, IoSupplier<InputStream> stream) -> {
                    if (filter.test(id)) {
                        stacks.computeIfAbsent(id, key -> new ArrayList<>()).add(new Resource(pack, stream));
                    }
                });
            }
        }
        return stacks;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }
}
