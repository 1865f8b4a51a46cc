package com.selberio.runelessrpg.client.hud;

/**
 * When the mana numbers show. {@link #ON_CHANGE} shows them whenever the current or the maximum mana changes and fades
 * them out again afterwards.
 */
public enum TextVisibility {

    /**
     * With ALWAYS, ManaTextFade.alpha() returns 1 whatever the pings.
     */
    ALWAYS,
    ON_CHANGE

}
