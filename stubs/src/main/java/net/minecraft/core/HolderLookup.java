// Stand-in for Minecraft's net.minecraft.core.HolderLookup (not served here): read access to a registry's holders and tags.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> get(TagKey<T> tag);

    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
