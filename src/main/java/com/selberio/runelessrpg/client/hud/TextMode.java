package com.selberio.runelessrpg.client.hud;

/** What the mana numbers display. */
public enum TextMode {

    /**
     * The editor's text button cycles in this order, wrapping from PERCENT back to NONE.
     */
    NONE,
    CURRENT,

    /** Current mana and the maximum. */
    CURRENT_MAX,

    /** Current mana as a percentage of the maximum. */
    PERCENT

}
