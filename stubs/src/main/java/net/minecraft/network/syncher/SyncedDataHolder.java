// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder (not served here): an object owning
// synced data (an Entity); it bounds SynchedEntityData.defineId.
package net.minecraft.network.syncher;

/**
 * Empty here, unlike Minecraft, whose holder gets onSyncedDataUpdated callbacks.
 */
public interface SyncedDataHolder {
}
