/*
 * Hooks the player's SpellCastInteractor around cast requests. The whole of requestCast runs
 * inside a START CastContext frame, so cost code reached during the request can see the stage.
 * Within that request, the attempt result is checked for a Mana shortfall, and once a process has
 * been set the Mana handler is told the cast started. Separately, each setProcess(null) that
 * replaces an active process reports that process and its channel tick index to
 * ChannelAbortCooldown. Only server-side players trigger notifications and callbacks.
 */
package com.selberio.runelessrpg.mixin;

import com.selberio.runelessrpg.cost.CastContext;
import com.selberio.runelessrpg.cost.ManaCastHandler;
import com.selberio.runelessrpg.item.RunelessItems;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.casting.SpellCastInteractor;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tags {@code requestCast} with the START cast stage, notifies the caster when a cast is rejected
 * because the missing item is Mana, and reports process start and clearing to the cost handlers.
 */
@Mixin(value = SpellCastInteractor.class, remap = false)
public abstract class SpellCastInteractorMixin {

    /**
     * These shadow fields are the interactor's own fields, so the hooks below read the live
     * caster, the current process and its channel tick counter.
     */
    @Shadow @Final private Player player;
    @Shadow @Nullable private SpellCast.Process process;
    @Shadow private int channelTickIndex;

    @WrapMethod(method = "requestCast")
    private void runelessrpg$withStartStage(
            ResourceLocation id,
            SpellCast.TargetSnapshot target,
            Operation<Void> original
    ) {
        // Pushing before the call and popping in finally keeps the CastContext stack balanced even
        // if requestCast throws or returns early.
        CastContext.push(CastContext.Stage.START);
        try {
            original.call(id, target);
        } finally {
            CastContext.pop();
        }
    }

    @WrapOperation(
            method = "requestCast",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/casting/SpellCasting;attempt(Lnet/minecraft/world/entity/player/Player;"
                            + "Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/resources/ResourceLocation;)"
                            + "Lnet/spell_engine/internals/casting/SpellCast$Attempt;")
    )
    private SpellCast.Attempt runelessrpg$reportRejection(
            Player caster,
            ItemStack stack,
            ResourceLocation id,
            Operation<SpellCast.Attempt> original
    ) {
        SpellCast.Attempt attempt = original.call(caster, stack, id);
        // All four checks must hold: the attempt failed as MISSING_ITEM, a missing item is
        // reported, that item is the registered Mana item, and the caster is a server player. Any
        // other missing item passes through silently, and the attempt is returned unchanged in
        // every case.
        if (attempt.result() == SpellCast.Attempt.Result.MISSING_ITEM
                && attempt.missingItem() != null
                && attempt.missingItem().item().item() == RunelessItems.MANA.get()
                && caster instanceof ServerPlayer serverPlayer) {
            ManaCastHandler.notifyInsufficientMana(serverPlayer);
        }
        return attempt;
    }

    @Inject(method = "requestCast", at = @At(value = "INVOKE",
            target = "Lnet/spell_engine/internals/casting/SpellCastInteractor;setProcess(Lnet/spell_engine/internals/casting/SpellCast$Process;)V",
            shift = At.Shift.AFTER))
    private void runelessrpg$onProcessStarted(
            ResourceLocation id, SpellCast.TargetSnapshot target, CallbackInfo ci
    ) {
        // This runs just after setProcess returns, so the accessor yields the process that was
        // just set. The null check skips the call when setProcess was given null.
        SpellCast.Process started = ((SpellCastInteractor) (Object) this).process();
        if (started != null && this.player instanceof ServerPlayer serverPlayer) {
            ManaCastHandler.onCastStarted(serverPlayer, started.spell());
        }
    }

    @Inject(method = "setProcess", at = @At("HEAD"))
    private void runelessrpg$onProcessCleared(
            @Nullable SpellCast.Process next, CallbackInfo ci
    ) {
        // At HEAD, this.process is still the outgoing process and channelTickIndex still holds its
        // value from before the call, so both are read before setProcess can overwrite them.
        // Swapping one non-null process for another is not reported.
        if (next == null && this.process != null && this.player instanceof ServerPlayer serverPlayer) {
            com.selberio.runelessrpg.cost.ChannelAbortCooldown.onProcessCleared(
                    serverPlayer, this.process, this.channelTickIndex);
        }
    }
}
