package com.selberio.runelessrpg.cost;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The mana each player last lacked to cast, as recorded from the cost checks.
 * The client keeps a single value for the local player, the server one per player.
 */
public final class ManaShortfall {
    private ManaShortfall() {}

    /**
     * volatile so that reads from another thread see the latest write.
     */
    private static volatile double lastClient;

    // Keyed by player, since the server tracks each one separately.
    private static final Map<UUID, Double> SERVER = new HashMap<>();

    /**
     * Players that are neither client-side nor a ServerPlayer are not recorded.
     */
    static void record(Player player, double missing) {
        if (player.level().isClientSide()) {
            lastClient = missing;
        } else if (player instanceof ServerPlayer) {
            // Replaces the previous value. An entry stays until forget removes it.
            SERVER.put(player.getUUID(), missing);
        }
    }

    /** The shortfall of the local player, as of the last record. */
    public static double lastClient() {
        return lastClient;
    }

    /** The latest shortfall recorded for this player, zero if none was. */
    public static double server(ServerPlayer player) {
        // Zero when nothing was recorded or after forget.
        return SERVER.getOrDefault(player.getUUID(), 0.0);
    }

    /** Forgets a player's recorded shortfall. */
    static void forget(ServerPlayer player) {
        SERVER.remove(player.getUUID());
    }
}
