package com.selberio.runelessrpg.api;

import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.ApiStatus;

/**
 * Signals that something was denied for insufficient mana, on the client or the server side.
 */
@ApiStatus.Experimental
public class ManaInsufficientEvent extends Event {
    /** Which side signaled the denial. */
    public enum Source { CLIENT, SERVER }

    private final double missingMana;
    private final Source source;

    /**
     * Not cancellable, so listeners can only observe. missingMana is stored exactly as given.
     */
    public ManaInsufficientEvent(double missingMana, Source source) {
        this.missingMana = missingMana;
        this.source = source;
    }

    /** How much mana was missing. */
    public double getMissingMana() { return missingMana; }

    public Source getSource() { return source; }
}
