package com.selberio.runelessrpg.mixin.client;

import com.selberio.runelessrpg.client.ManaFeedback;
import com.selberio.runelessrpg.cost.ManaShortfall;
import com.selberio.runelessrpg.item.RunelessItems;

import net.spell_engine.client.gui.HudMessages;
import net.spell_engine.internals.casting.SpellCast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks Spell Engine's cast error feedback so a missing-mana cast is
 * also reported by {@link ManaFeedback}.
 */
@Mixin(value = HudMessages.class, remap = false)
public abstract class HudMessagesMixin {

    /**
     * Injected at HEAD without cancelling, so Spell Engine still shows its own error afterwards
     * and the mana feedback is added on top.
     */
    @Inject(method = "castAttemptError", at = @At("HEAD"))
    private void runelessrpg$flashOnMissingMana(SpellCast.Attempt attempt, CallbackInfo ci) {
        // Only a cast that failed for a missing item, and that item being mana, is reported.
        if (attempt.result() != SpellCast.Attempt.Result.MISSING_ITEM || attempt.missingItem() == null) {
            return;
        }
        // Compared by identity with the registered mana item; any other missing ammo is left
        // entirely to Spell Engine.
        if (attempt.missingItem().item().item() == RunelessItems.MANA.get()) {
            ManaFeedback.onClientInsufficientMana(ManaShortfall.lastClient());
        }
    }
}
