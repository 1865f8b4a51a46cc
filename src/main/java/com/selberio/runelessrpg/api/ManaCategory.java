package com.selberio.runelessrpg.api;

/** How a spell is classified for base mana cost. */
public enum ManaCategory {
    NONE,
    FREE,
    SPELL,
    CLASS_SKILL,
    WEAPON_SKILL,
    ITEM_ABILITY
}
