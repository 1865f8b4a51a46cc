package com.selberio.runelessrpg.api;

import com.selberio.runelessrpg.mana.ManaManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.ApiStatus;

/**
 * A mana store that can replace the builtin one.
 *
 * @see RunelessApi#setStorage(ManaStorage)
 */
@ApiStatus.Experimental
public interface ManaStorage {

    /** Identifies this store. */
    ResourceLocation id();

    /** Stored mana. */
    double getMana(ServerPlayer player);

    /** Maximum mana. */
    double getMaxMana(ServerPlayer player);

    /** Stores the given mana value. */
    void setMana(ServerPlayer player, double mana);

    /** Whether mana may drop below zero. */
    default boolean canGoNegative() { return false; }

    /** Whether the store regenerates mana on its own. */
    default boolean regeneratesItself() { return true; }

    /** Whether the store handles its own lifecycle. */
    default boolean handlesLifecycle() { return true; }

    /** Regeneration above the base rate, per second. */
    default double bonusRegenPerSecond(ServerPlayer player) {
        // By default this uses the builtin regeneration bonus. A custom store inherits it unless
        // it overrides this method.
        return ManaManager.regenAboveBase(player);
    }
}
