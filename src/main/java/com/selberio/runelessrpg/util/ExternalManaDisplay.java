package com.selberio.runelessrpg.util;

import com.selberio.runelessrpg.RunelessRPG;

import net.neoforged.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks which mod, if any, provides the mana display in place of RunelessRPG's own.
 * Client-only: ignored on a dedicated server.
 */
public final class ExternalManaDisplay {
    /** mod id currently providing the display, {@code null} when RunelessRPG's own display is in use. */
    @Nullable private static volatile String modId;

    private ExternalManaDisplay() {}

    /** id of the current provider, or {@code null} if RunelessRPG draws the display itself. */
    @Nullable public static String modId() {
        return modId;
    }

    public static boolean isActive() {
        return modId != null;
    }

    /**
     * Sets the mod providing the display; {@code null} or a blank id gives it back to RunelessRPG.
     * Each change is logged.
     */
    public static synchronized void set(@Nullable String id) {
        // A dedicated server ignores every call, so modId stays null there.
        if (FMLEnvironment.dist.isDedicatedServer()) return;
        // A blank id counts as null, so "  " also hands the display back.
        String next = (id == null || id.isBlank()) ? null : id;
        String old = modId;
        // Setting the current value again returns here, so only real changes are logged.
        if (next == null ? old == null : next.equals(old)) return;
        modId = next;
        if (next != null) {
            RunelessRPG.LOGGER.info("The mana display is now provided by {}, RunelessRPG's own display is off", next);
        } else {
            // old is never null here, because the display was handed from old to nobody.
            RunelessRPG.LOGGER.info("The mana display was given back by {}, RunelessRPG's own display is on again", old);
        }
    }
}
