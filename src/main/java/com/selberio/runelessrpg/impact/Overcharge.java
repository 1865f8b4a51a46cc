package com.selberio.runelessrpg.impact;

import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.ManaCosts;
import com.selberio.runelessrpg.mana.ManaAttachments;

import java.util.OptionalDouble;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.entity.SpellProjectile;

import org.jetbrains.annotations.Nullable;

/**
 * Overcharge scaling of spell impacts: the bonus is read live for players casting directly and otherwise
 * taken from a snapshot stored on the entity that delivers the impact.
 */
public final class Overcharge {
    private Overcharge() {
    }

    /**
     * Factor for an impact. Direct and stashed impacts read the bonus from the caster (players live, other
     * casters from their snapshot), all other impacts with a source from the snapshot of that source.
     */
    public static double multiplier(LivingEntity givenCaster, Holder<Spell> spell, ImpactOrigin origin, @Nullable Entity source) {
        // STASH counts as direct here. Other origins with a relay use the relay's snapshot.
        if (origin != ImpactOrigin.DIRECT && origin != ImpactOrigin.STASH && source != null) {
            return snapshotOf(source);
        }
        if (givenCaster instanceof Player player) {
            return ManaCosts.overchargeBonus(player, spell);
        }
        // A non-player caster without a snapshot yields 1.0.
        return snapshotOf(givenCaster);
    }

    private static double snapshotOf(Entity entity) {
        // With the flag off, snapshots are ignored and the factor stays neutral.
        if (!RunelessServerConfig.OVERCHARGE_AFFECTS_SUMMONS.get()) {
            return 1.0;
        }
        return rawSnapshot(entity);
    }

    private static double rawSnapshot(Entity entity) {
        // A missing snapshot is neutral, so unstamped entities never scale impacts.
        return entity.hasData(ManaAttachments.OVERCHARGE_SNAPSHOT) ? entity.getData(ManaAttachments.OVERCHARGE_SNAPSHOT) : 1.0;
    }

    /** The stored snapshot if there is one. */
    public static OptionalDouble storedSnapshot(Entity entity) {
        return entity.hasData(ManaAttachments.OVERCHARGE_SNAPSHOT)
                ? OptionalDouble.of(entity.getData(ManaAttachments.OVERCHARGE_SNAPSHOT))
                : OptionalDouble.empty();
    }

    /** Sets the snapshot explicitly, regardless of the inheritance wiring. */
    public static void storeSnapshot(Entity entity, double bonus) {
        // Rejects garbage bonuses at the source: a NaN or infinite bonus would scale every impact
        // without bound.
        if (!Double.isFinite(bonus)) {
            throw new IllegalArgumentException("Overcharge snapshot must be a finite number: " + bonus);
        }
        if (!entity.level().isClientSide()) {
            // Negative bonuses are clamped to zero. On the client nothing is stored, but a
            // non-finite bonus still throws.
            entity.setData(ManaAttachments.OVERCHARGE_SNAPSHOT, Math.max(0, bonus));
        }
    }

    /**
     * Stamps the snapshot onto a freshly created entity: within an indirect origin that has a source, the
     * snapshot of that source is copied; otherwise a player creator gives its live bonus and any other
     * creator its own snapshot.
     */
    public static void stamp(Entity created, @Nullable Entity creator, @Nullable Holder<Spell> spell) {
        // Without creator or spell, or on the client, nothing is stamped and the entity keeps any
        // snapshot it has.
        if (creator == null || spell == null || created.level().isClientSide()) {
            return;
        }
        Entity relay = SpellHitContext.originSource();
        // Unlike onLaunch, a STASH frame with a relay also copies the relay's snapshot here. Raw
        // values are stored; the summon flag is applied only when read.
        double bonus = SpellHitContext.origin() != ImpactOrigin.DIRECT && relay != null
                ? rawSnapshot(relay)
                : creator instanceof Player player
                        ? ManaCosts.overchargeBonus(player, spell)
                        : rawSnapshot(creator);
        created.setData(ManaAttachments.OVERCHARGE_SNAPSHOT, bonus);
    }

    /** Marks an entity that a spell puts into the world as spawned. */
    public static void markSpawned(Entity entity) {
        if (!entity.level().isClientSide()) {
            entity.setData(ManaAttachments.IMPACT_ORIGIN, ImpactOrigin.SPAWNED);
        }
    }

    public static void register() {
        SpellEvents.PROJECTILE_SHOOT.register(event -> onLaunch(event.projectile(), event.caster()));
        SpellEvents.PROJECTILE_FALL.register(event -> onLaunch(event.projectile(), event.caster()));
    }

    private static void onLaunch(SpellProjectile projectile, LivingEntity launcher) {
        if (projectile.level().isClientSide()) {
            return;
        }
        // Launched within an indirect origin that has a source: the projectile inherits origin and
        // snapshot of that source.
        ImpactOrigin origin = SpellHitContext.origin();
        Entity source = SpellHitContext.originSource();
        if (origin != ImpactOrigin.DIRECT && origin != ImpactOrigin.STASH && source != null) {
            inherit(projectile, origin, source);
            return;
        }
        // Launched by a non-player that does not own the projectile: counts as a summon with the
        // launcher's snapshot.
        if (launcher instanceof Player || projectile.getOwner() == launcher) {
            return;
        }
        projectile.setData(ManaAttachments.IMPACT_ORIGIN, ImpactOrigin.SUMMON);
        // Stored raw regardless of the summon flag, so toggling the flag affects projectiles
        // already in flight.
        projectile.setData(ManaAttachments.OVERCHARGE_SNAPSHOT, rawSnapshot(launcher));
    }

    /**
     * Carries origin and overcharge snapshot from a parent entity over to its child, without an active
     * spell context.
     */
    public static void inheritFromParent(Entity child, Entity parent) {
        if (child.level().isClientSide()) {
            return;
        }
        // Only attachments the parent has are copied; the child keeps its own values otherwise.
        if (parent.hasData(ManaAttachments.IMPACT_ORIGIN)) {
            child.setData(ManaAttachments.IMPACT_ORIGIN, parent.getData(ManaAttachments.IMPACT_ORIGIN));
        }
        if (parent.hasData(ManaAttachments.OVERCHARGE_SNAPSHOT)) {
            child.setData(ManaAttachments.OVERCHARGE_SNAPSHOT, parent.getData(ManaAttachments.OVERCHARGE_SNAPSHOT));
        }
    }

    private static void inherit(Entity projectile, ImpactOrigin origin, Entity source) {
        projectile.setData(ManaAttachments.IMPACT_ORIGIN, origin);
        projectile.setData(ManaAttachments.OVERCHARGE_SNAPSHOT, rawSnapshot(source));
    }

    /** The origin of an entity, or null for a normal caster-fired cast. */
    @Nullable
    public static ImpactOrigin originOf(Entity entity) {
        if (!entity.hasData(ManaAttachments.IMPACT_ORIGIN)) {
            return null;
        }
        ImpactOrigin origin = entity.getData(ManaAttachments.IMPACT_ORIGIN);
        // A stored DIRECT folds to null, so callers check only one case for a normal cast.
        return origin == ImpactOrigin.DIRECT ? null : origin;
    }
}
