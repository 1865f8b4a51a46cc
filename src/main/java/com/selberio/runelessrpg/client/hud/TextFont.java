package com.selberio.runelessrpg.client.hud;

/** Which font the mana numbers are drawn with. */
public enum TextFont {

    /**
     * The two font choices for the mana numbers.
     */
    PIXEL,
    VANILLA

}
