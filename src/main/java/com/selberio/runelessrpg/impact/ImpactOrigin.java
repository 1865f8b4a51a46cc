package com.selberio.runelessrpg.impact;

/**
 * Where the spell that caused the hit originated. Modes:
 * <ul>
 *   <li>{@link #DIRECT}: hit of a spell cast directly by the caster</li>
 *   <li>{@link #CLOUD}: what leaks out of or happens within an area effect cloud</li>
 *   <li>{@link #SUMMON}: hit by a projectile of another entity (summon, other caster) which is fired against its target</li>
 *   <li>{@link #SPAWNED}: entity put into the world by a spell</li>
 *   <li>{@link #STASH}: tick effect on an entity that carries a stashed impact</li>
 * </ul>
 */
public enum ImpactOrigin {
    /**
     * Default when no origin frame is pushed; originOf reports a stored DIRECT as null.
     */
    DIRECT,
    CLOUD,
    SUMMON,
    SPAWNED,
    STASH
}
