/*
 * Wraps each SpellImpacts.performImpacts call made from useStashes in a STASH origin frame, so
 * damage and healing scaled later through SpellHitContext see the stash as the origin. No source
 * entity is given, and the frame is popped in a finally so the origin stack stays balanced even if
 * an impact throws. The impacts' boolean result is returned unchanged.
 */
package com.selberio.runelessrpg.mixin;

import com.selberio.runelessrpg.impact.ImpactOrigin;
import com.selberio.runelessrpg.impact.SpellHitContext;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.delivery.SpellStashHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Tags impacts performed from {@code SpellStashHelper.useStashes} with the {@code STASH} origin.
 */
@Mixin(value = SpellStashHelper.class, remap = false)
public abstract class SpellStashHelperMixin {

    @WrapOperation(
            method = "useStashes",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/impact/SpellImpacts;"
                            + "performImpacts(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;"
                            + "Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;"
                            + "Lnet/minecraft/core/Holder;Ljava/util/List;"
                            + "Lnet/spell_engine/internals/SpellExecution$ImpactContext;)Z")
    )
    private static boolean runelessrpg$stashOrigin(
            Level world,
            LivingEntity caster,
            Entity target,
            Entity aoeSource,
            Holder<Spell> spellEntry,
            List<Spell.Impact> impacts,
            SpellExecution.ImpactContext context,
            Operation<Boolean> original
    ) {
        // Because the source is null, anything that reads the origin source under this frame gets
        // null rather than an entity.
        SpellHitContext.pushOrigin(ImpactOrigin.STASH, null);
        try {
            return original.call(world, caster, target, aoeSource, spellEntry, impacts, context);
        } finally {
            SpellHitContext.popOrigin();
        }
    }
}
