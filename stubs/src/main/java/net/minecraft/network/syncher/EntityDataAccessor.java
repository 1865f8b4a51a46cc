// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (not served here): the key of one synced
// entity data slot.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
