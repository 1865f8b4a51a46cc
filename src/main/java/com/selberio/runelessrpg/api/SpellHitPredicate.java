package com.selberio.runelessrpg.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.ApiStatus;

/**
 * Decides whether damage counts as a direct spell hit by a player.
 *
 * @see RunelessApi#registerSpellHitPredicate(SpellHitPredicate)
 */
@FunctionalInterface
@ApiStatus.Experimental
public interface SpellHitPredicate {
    /**
     * @param source the incoming damage
     * @param victim the hit entity
     * @param player the candidate caster
     * @return true when this hit is a direct spell hit by the player
     */
    boolean isDirectSpellHit(DamageSource source, LivingEntity victim, ServerPlayer player);
}
