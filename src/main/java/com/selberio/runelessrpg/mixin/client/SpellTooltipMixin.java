/*
 * Routes three points of Spell Engine's spell tooltip building into ManaTooltip: the ammo lookup
 * inside addSpellDetails, the end of addSpellDetails, and the estimate call inside
 * createDescription. Each hook only forwards its arguments, and no state is kept here. Where a
 * call is wrapped, the original is handed over as an Operation, so Spell Engine's own behaviour
 * stays reachable from ManaTooltip.
 */
package com.selberio.runelessrpg.mixin.client;

import com.selberio.runelessrpg.client.ManaTooltip;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.ArrayList;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.client.gui.SpellTooltip;
import net.spell_engine.internals.cost.Ammo;
import net.spell_engine.internals.impact.SpellEstimation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Folds the mana cost into spell tooltips. All the actual logic lives in {@link ManaTooltip}.
 */
@Mixin(value = SpellTooltip.class, remap = false)
public abstract class SpellTooltipMixin {

    /** Lets {@link ManaTooltip} decide the item cost line. */
    @WrapOperation(
            method = "addSpellDetails",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/cost/Ammo;ammoForSpell(Lnet/minecraft/world/entity/player/Player;"
                            + "Lnet/spell_engine/api/spell/Spell;Lnet/minecraft/world/item/ItemStack;)"
                            + "Lnet/spell_engine/internals/cost/Ammo$Result;"))
    private static Ammo.Result runelessrpg$itemLine(Player player, Spell spell, ItemStack itemStack,
                                                    Operation<Ammo.Result> original) {
        // ManaTooltip gets the original lookup as a callable rather than its result, so whether it
        // runs is up to ManaTooltip. The returned Ammo.Result is what addSpellDetails carries on
        // with.
        return ManaTooltip.itemCostLine(player, spell, itemStack, original::call);
    }

    /** Appends the mana cost line at the end of the spell details. */
    @Inject(method = "addSpellDetails", at = @At("TAIL"))
    private static void runelessrpg$manaLine(Holder<Spell> spellEntry, Player player, ItemStack itemStack,
                                             int indentLevel, ArrayList<Component> lines, CallbackInfo ci) {
        // This runs at TAIL, after Spell Engine has added its own lines to the same list, so the
        // appended mana line comes after them. indentLevel is passed on so the line can be
        // indented like the rest.
        ManaTooltip.appendManaLine(spellEntry, player, indentLevel, lines);
    }

    /** Passes the spell estimate through {@link ManaTooltip#withOvercharge}. */
    @WrapOperation(
            method = "createDescription",
            at = @At(value = "INVOKE",
                    target = "Lnet/spell_engine/internals/impact/SpellEstimation;estimate(Lnet/spell_engine/api/spell/Spell;"
                            + "Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)"
                            + "Lnet/spell_engine/internals/impact/SpellEstimation$EstimatedOutput;"))
    private static SpellEstimation.EstimatedOutput runelessrpg$overchargeEstimate(Spell spell, Player player,
                                                                                  ItemStack itemStack,
                                                                                  Operation<SpellEstimation.EstimatedOutput> original,
                                                                                  @Local(argsOnly = true) Holder<Spell> spellEntry) {
        // The original estimate is always computed first and its result handed over. estimate
        // itself has no spell holder argument, so @Local(argsOnly = true) takes it from
        // createDescription's own parameters.
        return ManaTooltip.withOvercharge(original.call(spell, player, itemStack), spellEntry, player);
    }
}
