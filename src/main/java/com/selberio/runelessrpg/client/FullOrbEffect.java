package com.selberio.runelessrpg.client;

/** What is shown when a mana orb is full. */
public enum FullOrbEffect {
    /** Sparkles and pulse. */
    BOTH,
    /** Sparkles only. */
    SPARKLES,
    /** Pulse only. */
    PULSE,
    /** Neither. */
    NONE;

    /**
     * BOTH counts for each single effect, so callers should test sparkles() or pulse() rather than
     * compare against a constant.
     */
    public boolean sparkles() {
        return this == BOTH || this == SPARKLES;
    }

    public boolean pulse() {
        return this == BOTH || this == PULSE;
    }
}
