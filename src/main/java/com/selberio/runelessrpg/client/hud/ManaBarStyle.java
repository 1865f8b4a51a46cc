package com.selberio.runelessrpg.client.hud;

/**
 * Which rendering the HUD mana bar uses. AUTO picks the Miki diamond when Miki HUD
 * is loaded, the plain thin bar otherwise.
 */
public enum ManaBarStyle {
    /**
     * AUTO is resolved by ManaBar.effectiveStyle and never drawn as such.
     */
    AUTO, THIN, MIKI, VERTICAL,
    /** A diamond docked beside Miki's diamond. */
    MIKI_DIAMOND,
    /** A band shape docked beside Miki's diamond; falls back to the Miki bar elsewhere. */
    MIKI_BAND
}
