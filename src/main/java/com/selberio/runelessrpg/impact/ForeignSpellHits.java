package com.selberio.runelessrpg.impact;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.api.SpellHitPredicate;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Registry for recognizing direct spell hits of other mods' spell engines, so mana leech treats them like
 * the built-in hits.
 */
public final class ForeignSpellHits {
    /**
     * Copy-on-write, so the loop in isDirect iterates a snapshot and register or unregister during
     * that loop cannot throw ConcurrentModificationException.
     */
    private static final List<SpellHitPredicate> PREDICATES = new CopyOnWriteArrayList<>();
    /**
     * Identity-based, so each predicate instance logs only its first failure, whatever its equals
     * says. Entries are kept after unregister.
     */
    private static final Set<SpellHitPredicate> FAILED = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private ForeignSpellHits() {
    }

    public static void register(SpellHitPredicate predicate) {
        // Null is ignored, and duplicates are rejected by equals, so a predicate is asked at most
        // once per hit.
        if (predicate != null && !PREDICATES.contains(predicate)) {
            PREDICATES.add(predicate);
        }
    }

    public static void unregister(SpellHitPredicate predicate) {
        PREDICATES.remove(predicate);
    }

    /**
     * True if any registered predicate recognizes the damage as a direct spell hit. A failing predicate
     * is skipped; only its first failure is logged.
     */
    static boolean isDirect(DamageSource source, LivingEntity target, ServerPlayer player) {
        if (PREDICATES.isEmpty()) {
            return false;
        }
        for (SpellHitPredicate predicate : PREDICATES) {
            try {
                if (predicate.isDirectSpellHit(source, target, player)) {
                    return true;
                }
            } catch (Throwable t) {
                // add is true only on the first failure of this instance, which limits the log to
                // one error per predicate.
                if (FAILED.add(predicate)) {
                    RunelessRPG.LOGGER.error("Spell hit predicate {} failed, the hit counts as not direct", predicate, t);
                }
            }
        }
        return false;
    }
}
