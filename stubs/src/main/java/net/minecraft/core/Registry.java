// Stand-in for Minecraft's net.minecraft.core.Registry (a concrete MappedRegistry here, not served): id -> value with holders and tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, HolderSet.Named<T>> tags = Map.of();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: {@link #get(ResourceLocation)} falls back to the entry at {@code defaultKey}. */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key, id), value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration never closes here; the game freezes its registries after loading and then
     * throws on register.
     */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        if (byLocation.containsKey(key.location())) {
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry " + this.key.location());
        }
        Holder.Reference<T> holder = createIntrusiveHolder(value);
        holder.bindKey(key);
        byLocation.put(key.location(), holder);
        return holder;
    }

    /** The holder an object keeps for itself from construction on; it gets its key when registered. */
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        // Any registry makes intrusive holders here; in the game only registries set up for them
        // do, and the rest throw.
        return byValue.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        if (holder == null && defaultKey != null) {
            holder = byLocation.get(defaultKey);
        }
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byLocation.get(id)).map(Holder.Reference::value);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null && holder.isBound() ? holder.key().location() : defaultKey;
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.location() + ": " + key));
    }

    public Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byLocation.values()).stream();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null && holder.isBound() ? holder : Holder.direct(value);
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    /** Replaces every tag of this registry (data-pack load or /reload). */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new IdentityHashMap<>();
        Map<TagKey<T>, HolderSet.Named<T>> named = new HashMap<>();
        newTags.forEach((tag, holders) -> {
            named.put(tag, new HolderSet.Named<>(holders));
            // Direct holders go into the named set but bind nothing, and holders from other
            // registries pass; the game rejects both with an IllegalStateException.
            for (Holder<T> holder : holders) {
                if (holder instanceof Holder.Reference<T> reference) {
                    byHolder.computeIfAbsent(reference, h -> new HashSet<>()).add(tag);
                }
            }
        });
        for (Holder.Reference<T> holder : byLocation.values()) {
            holder.bindTags(byHolder.getOrDefault(holder, Set.of()));
        }
        // Fresh Named sets replace the old ones, so a set fetched before a reload keeps its old
        // contents; the game rebinds the same set objects.
        tags = named;
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return getHolder(key);
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return getTag(tag);
            }
        };
    }

    public Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(
                id -> getHolder(id).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id)),
                holder -> holder.unwrapKey().orElseThrow().location());
    }

    public Codec<T> byNameCodec() {
        // Encoding an unregistered value throws NoSuchElementException here, where the game
        // returns an error result.
        return holderByNameCodec().xmap(Holder::value, this::wrapAsHolder);
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        byLocation.values().forEach(holder -> values.add(holder.value()));
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
