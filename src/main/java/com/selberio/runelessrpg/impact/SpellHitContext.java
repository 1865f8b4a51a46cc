package com.selberio.runelessrpg.impact;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.spell_engine.api.spell.Spell;

import org.jetbrains.annotations.Nullable;

/**
 * Spell context of the current thread. Two stacks:
 * <ul>
 *   <li>per origin - the impact origin together with the entity relaying the impact, if any;</li>
 *   <li>per impact - the identity (caster, spell, origin, origin source) of the hit currently applied,
 *       read by mana leech.</li>
 * </ul>
 * Thread local, so each thread keeps its own stacks.
 */
public final class SpellHitContext {
    /**
     * The accessor is redeclared only to carry the Nullable annotation.
     */
    private record Frame(ImpactOrigin origin, @Nullable Entity source) {
        @Nullable
        public Entity source() {
            return source;
        }
    }

    /**
     * Caster, spell and origin of the impact currently applied. The source is the entity relaying the
     * impact, if any.
     */
    public record Hit(LivingEntity givenCaster, Holder<Spell> spell, ImpactOrigin origin, @Nullable Entity source) {
        @Nullable
        public Entity source() {
            return source;
        }
    }

    /**
     * Every push must be matched by a pop on the same thread, otherwise the leftover frame changes
     * the origin seen by later impacts on that thread.
     */
    private static final ThreadLocal<Deque<Frame>> ORIGINS = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<Hit>> HITS = ThreadLocal.withInitial(ArrayDeque::new);

    private SpellHitContext() {
    }

    // Origin.
    public static void pushOrigin(ImpactOrigin origin, @Nullable Entity source) {
        ORIGINS.get().push(new Frame(origin, source));
    }

    public static void popOrigin() {
        // poll on an empty stack returns null, so a surplus pop does nothing.
        ORIGINS.get().poll();
    }

    public static ImpactOrigin origin() {
        var frame = ORIGINS.get().peek();
        // With no frame pushed, impacts count as direct.
        return frame != null ? frame.origin() : ImpactOrigin.DIRECT;
    }

    /** Entity relaying the current origin, otherwise null. */
    @Nullable
    public static Entity originSource() {
        var frame = ORIGINS.get().peek();
        return frame != null ? frame.source() : null;
    }

    // Hit.
    public static Hit pushHit(LivingEntity givenCaster, Holder<Spell> spell) {
        // Origin and relay are captured at push time; frames pushed later do not change this hit.
        var hit = new Hit(givenCaster, spell, origin(), originSource());
        HITS.get().push(hit);
        return hit;
    }

    public static void popHit() {
        HITS.get().poll();
    }

    /** Innermost active hit, or null during unattributed impacts. */
    @Nullable
    public static Hit currentHit() {
        return HITS.get().peek();
    }
}
