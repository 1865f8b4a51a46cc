package com.selberio.runelessrpg.client.hud;

import com.selberio.runelessrpg.client.config.RunelessClientConfig;

/**
 * Short flash of the mana bar when mana is insufficient. Enabled by a client config
 * option; triggers at most once per 500 ms, and each flash plays for 500 ms as a
 * sine pulse.
 */
public final class ManaFlash {
    private static final long DURATION_NANOS = 500_000_000L;
    private static final long MIN_INTERVAL_NANOS = 500_000_000L;

    /**
     * Long.MIN_VALUE means no flash has been triggered yet.
     */
    private static long start = Long.MIN_VALUE;

    private ManaFlash() {}

    public static void trigger() {
        if (!RunelessClientConfig.FLASH_ON_INSUFFICIENT_MANA.get()) return;
        long now = System.nanoTime();
        // A trigger within 500 ms of the last start is dropped rather than restarting, so a burst
        // plays one flash.
        if (start != Long.MIN_VALUE && now - start < MIN_INTERVAL_NANOS) return;
        start = now;
    }

    /** 0 when inactive; otherwise a pulse value in [0, 1] for the current frame. */
    public static float intensity() {
        if (start == Long.MIN_VALUE) return 0f;
        long elapsed = System.nanoTime() - start;
        if (elapsed < 0 || elapsed >= DURATION_NANOS) return 0f;
        double t = (double) elapsed / DURATION_NANOS;
        // |sin| over one full turn peaks at 125 ms and 375 ms and is zero at 0, 250 and 500 ms.
        return (float) Math.abs(Math.sin(t * Math.PI * 2)); // two soft pulses
    }
}
