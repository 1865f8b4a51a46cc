package com.selberio.runelessrpg.cost;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.item.RunelessItems;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import net.spell_engine.internals.cost.Ammo;

/**
 * Hooks the mana check into Spell Engine's ammo test.
 * <p>
 * When a spell costs mana and the player can't pay, {@link #modifyAmmoResult} returns a failed ammo result whose
 * searched item is {@link RunelessItems#MANA}, so Spell Engine treats the cast as lacking its cost and blocks it.
 */
public final class ManaCastCheck {
    /**
     * Set after the first failure, so only that failure is logged and repeated failures on later
     * casts do not flood the log.
     */
    private static boolean errorLogged = false;

    private ManaCastCheck() {
    }

    /**
     * Returns the ammo result Spell Engine should use for this cast. The original result is returned for bypassed
     * stages, unhandled spells, and when the check itself fails.
     */
    public static Ammo.Result modifyAmmoResult(Player player, Spell spell, ItemStack casterStack, Ammo.Result original) {
        CastContext.Stage stage = CastContext.current();
        // Bypass-stage casts and calls without a player or spell get Spell Engine's own result
        // unchanged.
        if (stage == CastContext.Stage.BYPASS || player == null || spell == null) {
            return original;
        }
        try {
            Holder<Spell> holder = SpellRegistry.from(player.level()).wrapAsHolder(spell);
            var info = ManaCosts.resolve(player.level(), holder);
            if (!info.handled()) {
                // not a spell this mod prices: leave Spell Engine's result alone
                return original;
            }
            // rune-cost spells and spells without an item cost pass the ammo test; others keep Spell Engine's result
            boolean noCostItem = spell.cost == null || spell.cost.item == null || spell.cost.item.id == null
                    || spell.cost.item.id.isEmpty();
            // The replacement result succeeds with no searched item. A spell that also has an item
            // cost keeps Spell Engine's original item check.
            var runeCostResult = (info.runeCost() || noCostItem)
                    ? new Ammo.Result(true, null, 0, List.of())
                    : original;

            if (!info.costsMana() || ManaCosts.isCreativeFree(player)) {
                return runeCostResult;
            }
            // Creative-free and affordable casts fall through to the item decision above, so mana
            // never blocks them.
            if (ManaCosts.canPay(player, holder, info, stage)) {
                return runeCostResult;
            }
            // can't pay: record the shortfall for this stage, then block the cast with a failed result whose
            // searched item is the mana item
            ManaShortfall.record(player,
                ManaCosts.shortfall(player, holder, info, stage));
            // during a channel tick, also ask for the running channel to be ended
            if (stage == CastContext.Stage.CHANNEL_TICK && player instanceof ServerPlayer serverPlayer) {
                ManaCastHandler.requestChannelEnd(serverPlayer, holder);
            }
            return new Ammo.Result(false,
                    new Ammo.Searched(null, RunelessItems.MANA.get()), 0, List.of());
        } catch (Throwable t) {
            // Any failure, including errors, falls back to Spell Engine's result, so the cast
            // behaves as if this check were absent.
            if (!errorLogged) {
                errorLogged = true;
                RunelessRPG.LOGGER.error(
                        "Mana cost check failed, falling back to Spell Engine's item cost", t);
            }
            return original;
        }
    }
}
