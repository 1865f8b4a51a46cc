package com.selberio.runelessrpg.mixin;

import com.selberio.runelessrpg.cost.ManaCastCheck;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.cost.Ammo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hooks the return of {@code spell_engine}'s {@link Ammo#ammoForSpell} so that, after the normal
 * rune-based result is computed, {@link ManaCastCheck#modifyAmmoResult} can replace it with a
 * Mana-based result.
 */
@Mixin(value = Ammo.class, remap = false)
public abstract class AmmoMixin {

    /**
     * Runs at every return of ammoForSpell, so the usual rune result is always computed first and
     * handed in. ManaCastCheck decides whether that result is kept or replaced.
     */
    @ModifyReturnValue(method = "ammoForSpell", at = @At("RETURN"))
    private static Ammo.Result runelessrpg$manaInsteadOfRunes(
            Ammo.Result original,
            Player player,
            Spell spell,
            ItemStack casterStack
    ) {
        return ManaCastCheck.modifyAmmoResult(player, spell, casterStack, original);
    }
}
