/*
 * Connects SpellImpacts entry points to origin tracking and Overcharge scaling. Projectile and
 * fall impacts read the origin stamped on the projectile and, when there is one, push it with the
 * projectile as source for the length of the call. Inside performImpact, each hurt call pushes a
 * hit frame built from the caster and spell, and the damage is multiplied using that frame's
 * origin and source. Heal calls are scaled by the current origin only when the config flag is on.
 * Entities placed by a spell are stamped and marked as spawned, and summoned entities are stamped,
 * so their later impacts can be attributed.
 */
package com.selberio.runelessrpg.mixin;

import com.selberio.runelessrpg.impact.Overcharge;
import com.selberio.runelessrpg.impact.SpellHitContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.summon.SpellSummoned;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.impact.SpellImpacts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps {@code SpellImpacts} entry points: projectile and fall impacts push the origin stamped on the
 * projectile onto the {@link SpellHitContext} stack, damage and (if configured) healing are scaled by the
 * Overcharge multiplier, and spell-placed or summoned entities are stamped via {@link Overcharge#stamp}.
 */
@Mixin(value = SpellImpacts.class, remap = false)
public abstract class SpellImpactsMixin {

    @WrapMethod(method = "projectileImpact")
    private static boolean runelessrpg$projectileOrigin(
            LivingEntity caster,
            Entity projectile,
            Entity target,
            Holder<Spell> spellEntry,
            SpellExecution.ImpactContext context,
            Operation<Boolean> original
    ) {
        com.selberio.runelessrpg.impact.ImpactOrigin origin =
                Overcharge.originOf(projectile);
        // A null origin means the projectile carries no stamp. The impact then runs without a
        // frame, so whatever origin is already on the stack applies.
        if (origin == null) return original.call(caster, projectile, target, spellEntry, context);
        SpellHitContext.pushOrigin(origin, projectile);
        try {
            return original.call(caster, projectile, target, spellEntry, context);
        } finally {
            SpellHitContext.popOrigin();
        }
    }

    @WrapMethod(method = "fallImpact")
    private static void runelessrpg$fallOrigin(
            LivingEntity caster,
            Entity projectile,
            Holder<Spell> spellEntry,
            SpellExecution.ImpactContext context,
            Operation<Void> original
    ) {
        com.selberio.runelessrpg.impact.ImpactOrigin origin =
                Overcharge.originOf(projectile);
        // The same rule as for projectile impacts applies here: without a stamped origin, no frame
        // is pushed.
        if (origin == null) {
            original.call(caster, projectile, spellEntry, context);
            return;
        }
        SpellHitContext.pushOrigin(origin, projectile);
        try {
            original.call(caster, projectile, spellEntry, context);
        } finally {
            SpellHitContext.popOrigin();
        }
    }

    @WrapOperation(
            method = "performImpact",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;"
                            + "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z")
    )
    private static boolean runelessrpg$damage(
            Entity target,
            DamageSource source,
            float amount,
            Operation<Boolean> original,
            @Local(argsOnly = true) LivingEntity givenCaster,
            @Local(argsOnly = true) Holder<Spell> spellEntry
    ) {
        // The hit frame stays pushed while hurt runs, so anything that hurt triggers and that
        // reads SpellHitContext sees this hit. It is popped in finally even if hurt throws.
        var hit = SpellHitContext.pushHit(givenCaster, spellEntry);
        try {
            double multiplier = Overcharge.multiplier(givenCaster, spellEntry, hit.origin(), hit.source());
            // The multiplier is applied in double and then narrowed to float. For example, an
            // amount of 10 with a multiplier of 1.5 passes 15.0f to hurt.
            float scaled = (float) (amount * multiplier);
            return original.call(target, source, scaled);
        } finally {
            SpellHitContext.popHit();
        }
    }

    @WrapOperation(
            method = "performImpact",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;heal(F)V")
    )
    private static void runelessrpg$heal(
            LivingEntity target,
            float amount,
            Operation<Void> original,
            @Local(argsOnly = true) LivingEntity givenCaster,
            @Local(argsOnly = true) Holder<Spell> spellEntry
    ) {
        // The default of 1.0 leaves healing unchanged when the flag is off. When the flag is on,
        // the current origin frame is read rather than a hit frame being pushed, so 4 healing with
        // a 1.25 multiplier becomes 5.0f.
        double multiplier = 1.0;
        if (com.selberio.runelessrpg.config.RunelessServerConfig.OVERCHARGE_AFFECTS_HEALING.get()) {
            multiplier = Overcharge.multiplier(givenCaster, spellEntry,
                    SpellHitContext.origin(), SpellHitContext.originSource());
        }
        float scaled = (float) (amount * multiplier);
        original.call(target, scaled);
    }

    @WrapOperation(
            method = "performImpact",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/delivery/EntityPlacements;"
                            + "applyEntityPlacement(Lnet/minecraft/world/entity/Entity;"
                            + "Lnet/minecraft/world/entity/Entity;"
                            + "Lnet/minecraft/world/phys/Vec3;"
                            + "Lnet/spell_engine/api/spell/Spell$EntityPlacement;)V")
    )
    private static void runelessrpg$stampSpawned(
            Entity entity,
            Entity caster,
            Vec3 position,
            Spell.EntityPlacement placement,
            Operation<Void> original,
            @Local(argsOnly = true) Holder<Spell> spellEntry
    ) {
        // The original placement runs first, so stamping and marking act on the entity after it
        // has been placed.
        original.call(entity, caster, position, placement);
        Overcharge.stamp(entity, caster, spellEntry);
        Overcharge.markSpawned(entity);
    }

    @WrapOperation(
            method = "summon",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/api/spell/summon/SpellSummoned;"
                            + "onSummonedBySpell(Lnet/spell_engine/api/spell/summon/SpellSummoned$Args;)V")
    )
    private static void runelessrpg$stampSummon(
            SpellSummoned summoned,
            SpellSummoned.Args args,
            Operation<Void> original
    ) {
        original.call(summoned, args);
        // Only summons that are entities get stamped; any other SpellSummoned receives just the
        // original callback.
        if (summoned instanceof Entity entity) {
            Overcharge.stamp(entity, args.owner, args.spell);
        }
    }
}
