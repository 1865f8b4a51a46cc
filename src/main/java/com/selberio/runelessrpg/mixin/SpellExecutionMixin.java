/*
 * Marks each performSpell call with a CastContext stage and charges channel ticks. The wrapper
 * maps the action to a stage, pushes it for the whole call and pops it in finally. Inside that
 * frame, just before SpellDelivery.resolveAndDeliver, channel actions by server players are
 * charged through ManaCastHandler.onChannelTick. The stage frame is therefore already active when
 * the charge runs.
 */
package com.selberio.runelessrpg.mixin;

import com.selberio.runelessrpg.cost.CastContext;
import com.selberio.runelessrpg.cost.ManaCastHandler;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.target.SpellTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tags {@code performSpell} with the cast stage matching its action (CHANNEL_TICK, RELEASE or TRIGGER)
 * and lets {@link ManaCastHandler#onChannelTick} charge each channel tick before delivery.
 */
@Mixin(value = SpellExecution.class, remap = false)
public abstract class SpellExecutionMixin {

    @WrapMethod(method = "performSpell")
    private static void runelessrpg$withStage(
            Level world,
            Player player,
            Holder<Spell> spellEntry,
            SpellTarget.SearchResult targetResult,
            SpellCast.Action action,
            float progress,
            Operation<Void> original
    ) {
        // CHANNEL maps to CHANNEL_TICK and RELEASE maps to RELEASE. Any other action, including
        // null, fails both comparisons and falls to TRIGGER.
        CastContext.Stage stage = action == SpellCast.Action.CHANNEL
                ? CastContext.Stage.CHANNEL_TICK
                : action == SpellCast.Action.RELEASE
                ? CastContext.Stage.RELEASE
                : CastContext.Stage.TRIGGER;
        CastContext.push(stage);
        try {
            original.call(world, player, spellEntry, targetResult, action, progress);
        } finally {
            CastContext.pop();
        }
    }

    /**
     * With no shift, this runs immediately before resolveAndDeliver is invoked, so the tick is
     * charged before delivery. A performSpell call that returns before reaching that invoke
     * charges nothing.
     */
    @Inject(
            method = "performSpell",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/delivery/SpellDelivery;"
                            + "resolveAndDeliver(Lnet/minecraft/world/level/Level;"
                            + "Lnet/minecraft/world/entity/LivingEntity;"
                            + "Lnet/minecraft/core/Holder;"
                            + "Lnet/spell_engine/internals/target/SpellTarget$SearchResult;"
                            + "Lnet/spell_engine/internals/SpellExecution$ImpactContext;"
                            + "Ljava/util/function/Consumer;)Z")
    )
    private static void runelessrpg$payChannelTick(
        Level world,
        Player player,
        Holder<Spell> spellEntry,
        SpellTarget.SearchResult targetResult,
        SpellCast.Action action,
        float progress,
        CallbackInfo ci
    ) {
        // Non-channel actions and non-server players are skipped, so only server-side channel
        // ticks are charged.
        if (action == SpellCast.Action.CHANNEL && player instanceof ServerPlayer serverPlayer) {
            ManaCastHandler.onChannelTick(serverPlayer, spellEntry);
        }
    }
}
