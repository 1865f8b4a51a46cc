/*
 * Ties spell clouds into Overcharge and origin tracking. When a cloud is created from a spell, it
 * is stamped with its owner and spell entry after the original initializer body has run. Each area
 * impact that the cloud performs from its tick is wrapped in a CLOUD origin frame, with the cloud
 * itself as the origin source. As a result, damage and heal scaling further down in SpellImpacts
 * attribute those hits to the cloud. Each push is paired with a pop in try/finally.
 */
package com.selberio.runelessrpg.mixin;

import com.selberio.runelessrpg.impact.ImpactOrigin;
import com.selberio.runelessrpg.impact.Overcharge;
import com.selberio.runelessrpg.impact.SpellHitContext;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.entity.SpellCloud;
import net.spell_engine.internals.SpellExecution;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stamps {@code SpellCloud} entities via {@link Overcharge#stamp} when created from a spell, and pushes
 * origin CLOUD around each area impact the cloud performs while ticking.
 */
@Mixin(value = SpellCloud.class, remap = false)
public abstract class SpellCloudMixin {

    @Inject(method = "onCreatedFromSpell", at = @At("TAIL"))
    private void runelessrpg$stamp(
            ResourceLocation spellId,
            Spell.Delivery.Cloud cloudData,
            SpellExecution.ImpactContext context,
            float timeToLive,
            Spell.Modifier.Cloud cloudModifier,
            CallbackInfo ci
    ) {
        // The mixin class cannot be cast straight to SpellCloud, so the cast goes through Object
        // to Entity and then to SpellCloud. Injecting at TAIL makes the stamp read the owner and
        // spell entry only after the original method body has finished.
        Entity self = (Entity) (Object) this;
        SpellCloud cloud = (SpellCloud) self;
        Overcharge.stamp(self, cloud.getOwner(), cloud.getSpellEntry());
    }

    @WrapOperation(
            method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/impact/SpellImpacts;"
                            + "lookupAndPerformAreaImpact(Lnet/spell_engine/api/spell/Spell$AreaImpact;"
                            + "Lnet/minecraft/core/Holder;Lnet/minecraft/world/entity/LivingEntity;"
                            + "Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;"
                            + "Ljava/util/List;Lnet/spell_engine/internals/SpellExecution$ImpactContext;"
                            + "ZLjava/lang/Float;)Z")
    )
    private boolean runelessrpg$cloudOrigin(
            Spell.AreaImpact areaImpact,
            Holder<Spell> spellEntry,
            LivingEntity caster,
            Entity exclude,
            Entity aoeSource,
            List<Spell.Impact> impacts,
            SpellExecution.ImpactContext context,
            boolean additionalTargetLookup,
            Float radius,
            Operation<Boolean> original
    ) {
        // The cloud entity itself is the origin source. The area impact's arguments and its
        // boolean result pass through unchanged, and the finally pops the frame even if the impact
        // throws.
        SpellHitContext.pushOrigin(ImpactOrigin.CLOUD, (Entity) (Object) this);
        try {
            return original.call(
                    areaImpact, spellEntry, caster, exclude, aoeSource,
                    impacts, context, additionalTargetLookup, radius);
        } finally {
            SpellHitContext.popOrigin();
        }
    }
}
