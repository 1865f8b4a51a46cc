/*
 * Carries one server-side mana change as a fixed snapshot: the player, the stored mana before and
 * after, and the Reason for the change. The constructor sets all four values and the getters only
 * read them back, so a listener can inspect the change but cannot alter it.
 */
package com.selberio.runelessrpg.api;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.ApiStatus;

/**
 * Posted on the server after a player's stored mana changed. Not cancellable, so listeners can
 * only observe.
 */
@ApiStatus.Experimental
public class ManaChangeEvent extends Event {
    /** What changed the mana. */
    public enum Reason { API, EXTERNAL, COMMAND, RESPAWN, CLAMP, REGEN, SPELL, POTION, ORB, LEECH, SPELL_LEECH }

    private final ServerPlayer player;
    private final double oldMana;
    private final double newMana;
    private final Reason reason;

    public ManaChangeEvent(ServerPlayer player, double oldMana, double newMana, Reason reason) {
        this.player = player;
        this.oldMana = oldMana;
        this.newMana = newMana;
        this.reason = reason;
    }

    public ServerPlayer getPlayer() { return player; }

    public double getOldMana() { return oldMana; }

    public double getNewMana() { return newMana; }

    public Reason getReason() { return reason; }
}
