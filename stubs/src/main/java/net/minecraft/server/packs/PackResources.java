// Stand-in for Minecraft's net.minecraft.server.packs.PackResources (not served here): one pack's files by type and id.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's PackResources, this is not AutoCloseable and has no getRootResource or
 * getMetadataSection.
 */
public interface PackResources {
    String packId();

    Set<String> getNamespaces(PackType type);

    @Nullable
    IoSupplier<InputStream> getResource(PackType type, ResourceLocation id);

    /** Reports every file under {@code <type>/<namespace>/<path>/}, with ids holding the full path. */
    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
