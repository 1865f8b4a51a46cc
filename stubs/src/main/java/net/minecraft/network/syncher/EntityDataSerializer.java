// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (not served here): the value type of a
// synced entity data slot; it creates the typed accessors.
package net.minecraft.network.syncher;

/**
 * No codec() here, unlike Minecraft, where each serializer supplies its packet codec.
 */
public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
