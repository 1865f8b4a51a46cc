/*
 * Wraps the server level's per-entity tick calls so that an entity carrying a stored impact origin
 * ticks inside a pushed SpellHitContext origin frame. The non-passenger tick and the passenger
 * rideTick both take this path through one shared helper. That helper reads the attachment, pushes
 * nothing for DIRECT, and pops in a finally so the origin stack stays balanced even if a tick
 * throws. Entities without the attachment cost only a hasData check.
 */
package com.selberio.runelessrpg.mixin;

import com.selberio.runelessrpg.mana.ManaAttachments;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Re-pushes the persisted {@link com.selberio.runelessrpg.impact.ImpactOrigin} of entities that
 * carry one around {@code Entity.tick()} / {@code rideTick()}, so damage they cause while ticking is
 * attributed to that origin. Entities without the attachment, or with origin DIRECT, run without a push.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @WrapOperation(
            method = "tickNonPassenger",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;tick()V")
    )
    private void runelessrpg$tickWithOrigin(Entity entity, Operation<Void> original) {
        // Calling hasData before getData means entities that never received the attachment are
        // ticked untouched, with no origin frame.
        if (!entity.hasData(ManaAttachments.IMPACT_ORIGIN)) {
            original.call(entity);
            return;
        }
        runelessrpg$runWithOrigin(entity, original);
    }

    @WrapOperation(
            method = "tickPassenger",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;rideTick()V")
    )
    private void runelessrpg$rideTickWithOrigin(Entity passenger, Operation<Void> original) {
        if (!passenger.hasData(ManaAttachments.IMPACT_ORIGIN)) {
            original.call(passenger);
            return;
        }
        runelessrpg$runWithOrigin(passenger, original);
    }

    private static void runelessrpg$runWithOrigin(Entity entity, Operation<Void> original) {
        com.selberio.runelessrpg.impact.ImpactOrigin origin =
                entity.getData(ManaAttachments.IMPACT_ORIGIN);
        // DIRECT pushes no frame, so damage during this tick sees whatever origin is already on
        // the stack.
        if (origin == com.selberio.runelessrpg.impact.ImpactOrigin.DIRECT) {
            original.call(entity);
            return;
        }
        com.selberio.runelessrpg.impact.SpellHitContext.pushOrigin(origin, entity);
        // The try/finally pairs every push with a pop, even when the wrapped tick throws.
        try {
            original.call(entity);
        } finally {
            com.selberio.runelessrpg.impact.SpellHitContext.popOrigin();
        }
    }
}
