// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (not served here): an entity's synced
// values, defined once with defaults, then read and written by accessor; changes are packed for the client's copy.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();
    private final Map<EntityDataAccessor<?>, Object> values;
    private final Map<EntityDataAccessor<?>, Object> defaults;
    private final Set<EntityDataAccessor<?>> dirty = new LinkedHashSet<>();

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) {
        this.values = values;
        this.defaults = new HashMap<>(values);
    }

    /** Ids count up along the class hierarchy, so a subclass's slots follow its parents'. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz,
            EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = ID_REGISTRY.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        // No upper bound is checked in this stub, unlike Minecraft, which throws
        // IllegalArgumentException once an id would exceed 254.
        ID_REGISTRY.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id());
        }
        return (T) values.get(accessor);
    }

    /**
     * The holder is not notified here, unlike Minecraft, which calls onSyncedDataUpdated with the
     * accessor on each change.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            values.put(accessor, value);
            dirty.add(accessor);
        }
    }

    /** The values changed since the last call, as the server sends them to clients each tick. */
    @Nullable
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> packed = pack(dirty);
        dirty.clear();
        return packed;
    }

    /** The values that differ from their defaults, as sent when a client starts to track the entity. */
    @Nullable
    public List<DataValue<?>> getNonDefaultValues() {
        return pack(values.keySet().stream().filter(a -> !Objects.equals(values.get(a), defaults.get(a))).toList());
    }

    @Nullable
    private List<DataValue<?>> pack(Iterable<EntityDataAccessor<?>> accessors) {
        List<DataValue<?>> packed = new ArrayList<>();
        for (EntityDataAccessor<?> accessor : accessors) {
            packed.add(new DataValue<>(accessor.id(), values.get(accessor)));
        }
        return packed.isEmpty() ? null : packed;
    }

    /** The client side: takes over the values the server sent. */
    public void assignValues(List<DataValue<?>> entries) {
        for (DataValue<?> entry : entries) {
            // No holder callback follows in this stub, unlike Minecraft, which calls
            // onSyncedDataUpdated for each assigned value and then for the whole list.
            values.keySet().stream().filter(a -> a.id() == entry.id()).findFirst().ifPresent(a -> values.put(a, entry.value()));
        }
    }

    /** One synced value as sent over the network (the serializer is implied by the slot here). */
    public record DataValue<T>(int id, T value) {
    }

    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor, value) != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
