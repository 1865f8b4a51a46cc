// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (not served here): files across the packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

/**
 * Lacks the getNamespaces() and getResourceStack(id) that Minecraft's ResourceManager has.
 */
public interface ResourceManager {
    /** The copy from the topmost pack that has the file. */
    Optional<Resource> getResource(ResourceLocation id);

    /** Files under {@code <namespace>/<path>/} in any namespace, each from its topmost pack. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** Like listResources, with every pack's copy, lowest pack first. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);

    /** The packs, lowest priority first. */
    Stream<PackResources> listPacks();
}
