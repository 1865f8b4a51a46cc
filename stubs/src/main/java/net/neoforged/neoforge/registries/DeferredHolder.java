// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (not served here): a holder known by key before
// registration; it looks its entry up in the built-in registry on first use.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> bind() {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry == null) {
                throw new IllegalStateException("Unknown registry " + key.registry() + " for " + key);
            }
            holder = registry.getHolder(key).orElseThrow(() -> new NullPointerException("Trying to access unbound value: " + key));
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) bind().value();
    }

    @Override
    public R value() {
        return bind().value();
    }

    @Override
    public boolean is(ResourceKey<R> key) {
        return this.key.equals(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        // This stub throws here when the key has no entry yet, while NeoForge's holder answers
        // false to a tag check before it is bound.
        return bind().is(tag);
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeferredHolder<?, ?> deferred && key.equals(deferred.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
