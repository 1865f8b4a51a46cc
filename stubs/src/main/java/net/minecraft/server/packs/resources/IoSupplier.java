// Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier (not served here): opens a pack file lazily.
package net.minecraft.server.packs.resources;

import java.io.IOException;

/**
 * Lacks Minecraft's static create(Path) factory.
 */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
