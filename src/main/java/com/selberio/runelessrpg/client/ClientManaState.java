package com.selberio.runelessrpg.client;

/**
 * Client-side cache of the local player's mana, updated by {@code ManaSyncPayload}. This is a
 * simple static holder read on the client; the local player's
 * {@code ManaAttachments.MANA} data attachment is updated alongside it.
 */
public final class ClientManaState {

    private ClientManaState() {}

    /**
     * Stays 0 until the first sync arrives.
     */
    private static double mana = 0;
    // NaN means no maximum is known yet.
    private static double storageMax = Double.NaN;

    public static double getMana() {
        return mana;
    }

    public static double getStorageMax() {
        return storageMax;
    }

    /** Direct setter used only by the client payload handler. */
    static void set(double value, double max) {
        // Package-private, so only code in this package can write the cache.
        mana = value;
        storageMax = max;
    }

    /** Clears the cached maximum. */
    public static void reset() {
        // Only the maximum is cleared; the mana value keeps its last synced number.
        storageMax = Double.NaN;
    }
}
