// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (not served here): finds a registry by its key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registryOrThrow(key).asLookup();
    }

    /** A live view of a registry of registries (BuiltInRegistries.REGISTRY for the static ones). */
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registryOfRegistries) {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) registryOfRegistries.get(key.location()));
            }
        };
    }
}
