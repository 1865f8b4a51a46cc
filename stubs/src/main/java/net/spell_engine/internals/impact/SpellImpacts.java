// Stand-in for Spell Engine's net.spell_engine.internals.impact.SpellImpacts (not served here): applies a spell's
// impacts to targets: damage through Entity.hurt with the school's damage type, healing, spawning summons.
package net.spell_engine.internals.impact;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.summon.SpellSummoned;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.delivery.EntityPlacements;
import net.spell_engine.internals.target.SpellTarget;
import org.jetbrains.annotations.Nullable;

public final class SpellImpacts {
    private SpellImpacts() {
    }

    /** Every impact on one target; aoeSource is where area effects come from. */
    public static boolean performImpacts(Level world, LivingEntity caster, @Nullable Entity target, Entity aoeSource,
            Holder<Spell> spellEntry, List<Spell.Impact> impacts, SpellExecution.ImpactContext context) {
        boolean any = false;
        for (Spell.Impact impact : impacts) {
            any |= performImpact(world, caster, target, spellEntry, impact, context);
        }
        return any;
    }

    /** The impacts on every living entity within the radius (the area's own unless given) of aoeSource. */
    public static boolean lookupAndPerformAreaImpact(Spell.AreaImpact area, Holder<Spell> spellEntry, LivingEntity caster,
            @Nullable Entity exclude, Entity aoeSource, List<Spell.Impact> impacts, SpellExecution.ImpactContext context,
            boolean additionalTargetLookup, @Nullable Float radius) {
        boolean any = false;
        for (LivingEntity target : SpellTarget.around(aoeSource, radius != null ? radius : area.radius, exclude)) {
            any |= performImpacts(aoeSource.level(), caster, target, aoeSource, spellEntry, impacts,
                    context.at(aoeSource.position()));
        }
        return any;
    }

    public static boolean projectileImpact(LivingEntity caster, Entity projectile, Entity target, Holder<Spell> spellEntry,
            SpellExecution.ImpactContext context) {
        Spell spell = spellEntry.value();
        boolean hit = performImpacts(projectile.level(), caster, target, projectile, spellEntry, spell.impacts, context);
        if (spell.area_impact != null) {
            hit |= lookupAndPerformAreaImpact(spell.area_impact, spellEntry, caster, target, projectile, spell.impacts,
                    context, false, null);
        }
        return hit;
    }

    /** A meteor landed: its impacts strike the area around it. */
    public static void fallImpact(LivingEntity caster, Entity projectile, Holder<Spell> spellEntry,
            SpellExecution.ImpactContext context) {
        Spell spell = spellEntry.value();
        lookupAndPerformAreaImpact(spell.area_impact != null ? spell.area_impact : new Spell.AreaImpact(), spellEntry,
                caster, null, projectile, spell.impacts, context, false, null);
    }

    private static boolean performImpact(Level world, LivingEntity givenCaster, @Nullable Entity target,
            Holder<Spell> spellEntry, Spell.Impact impact, SpellExecution.ImpactContext context) {
        if (target == null || !target.isAlive()) {
            return false;
        }
        Spell.Impact.Action action = impact.action;
        switch (action.type) {
            case DAMAGE -> {
                Optional<Holder.Reference<DamageType>> type = world.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolder(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.parse(spellEntry.value().school)));
                if (target == givenCaster || type.isEmpty()) {
                    return false;
                }
                return target.hurt(new DamageSource(type.get(), givenCaster),
                        action.damage.spell_power_coefficient * context.power());
            }
            case HEAL -> {
                if (!(target instanceof LivingEntity living)) {
                    return false;
                }
                living.heal(action.heal.spell_power_coefficient * context.power());
                return true;
            }
            case SPAWN -> {
                Entity spawned = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(action.spawn.entity_type_id))
                        .create(world);
                if (spawned == null) {
                    return false;
                }
                EntityPlacements.applyEntityPlacement(spawned, givenCaster, target.position(), action.spawn.placement);
                if (spawned instanceof SpellSummoned summoned) {
                    summon(summoned, givenCaster, spellEntry);
                }
                return world.addFreshEntity(spawned);
            }
            default -> {
                return false;
            }
        }
    }

    private static void summon(SpellSummoned summoned, LivingEntity owner, Holder<Spell> spellEntry) {
        summoned.onSummonedBySpell(new SpellSummoned.Args(owner, spellEntry));
    }
}
