package com.selberio.runelessrpg.client.hud;

import com.selberio.runelessrpg.client.config.RunelessClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Drives the {@link TextVisibility#ON_CHANGE on-change} text display: the numbers appear after a ping, then fade out. An
 * {@code ON_CHANGE} return of {@code 0} means hidden; otherwise the returned value is the alpha multiplier applied while
 * drawing.
 */
public final class ManaTextFade {

    /** Fully visible for this long after the last ping, then fading. */
    private static final long SHOW_NANOS = 2_000_000_000L;

    /**
     * Length of the linear fade after SHOW_NANOS. 250 ms into it, the alpha is 0.5.
     */
    private static final long FADE_NANOS = 500_000_000L;

    /**
     * Long.MIN_VALUE means there was never a ping. alpha() returns 0 before subtracting, which
     * also avoids an overflowing elapsed time.
     */
    private static long lastEvent = Long.MIN_VALUE;

    /**
     * NaN means there is no baseline yet, so the first tick with a player only records the maximum
     * and does not ping.
     */
    private static double lastMax = Double.NaN;

    private ManaTextFade() {}

    /** Restarts the display, e.g. because current or maximum mana changed. */
    public static void ping() {
        lastEvent = System.nanoTime();
    }

    /** Detects changes of the player's maximum mana and pings when it changed. */
    public static void tick() {
        LocalPlayer player = Minecraft.getInstance().player;

        if (player == null) {
            lastMax = Double.NaN;
            return;
        }

        double max = ManaBar.maxMana(player);

        if (!Double.isNaN(lastMax) && max != lastMax) {
            ping();
        }

        lastMax = max;
    }

    /** Alpha multiplier for the mana numbers this frame: {@code 1} always, fades over time on change, {@code 0} when hidden. */
    public static float alpha() {
        if (RunelessClientConfig.TEXT_VISIBILITY.get() == TextVisibility.ALWAYS) return 1F;
        if (lastEvent == Long.MIN_VALUE) return 0F;

        long elapsed = System.nanoTime() - lastEvent;

        if (elapsed < SHOW_NANOS) return 1F;
        if (elapsed < SHOW_NANOS + FADE_NANOS) {
            // Example: 2.25 s after a ping, 1 - 0.25 / 0.5 gives 0.5.
            return 1F - (float) (elapsed - SHOW_NANOS) / FADE_NANOS;
        }

        return 0F;
    }

}
