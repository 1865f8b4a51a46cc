/*
 * Instant effect that gives a server player back a share of their maximum mana. Normal ticks
 * restore at full strength. Area effect clouds use the lingering rate with no mana sickness
 * involved. Other instant sources are scaled by strength and by the sickness factor, and they
 * queue the player for sickness.
 */
package com.selberio.runelessrpg.potion;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.mana.ManaManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.InstantenousMobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class ManaRestoreEffect extends InstantenousMobEffect {

    public ManaRestoreEffect(int color) {
        super(MobEffectCategory.BENEFICIAL, color);
    }

    @Override
    public boolean applyEffectTick(LivingEntity living, int amplifier) {
        restore(living, amplifier, 1.0);
        // Returning true keeps the effect instance in place after this tick.
        return true;
    }

    @Override
    public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirectSource,
                                        LivingEntity living, int amplifier, double strength) {
        // Area effect clouds use the lingering rate; anything else restores scaled by strength.
        if (source instanceof AreaEffectCloud) {
            restoreFromCloud(living, amplifier);
        } else {
            restore(living, amplifier, strength);
        }
    }

    private static void restore(LivingEntity living, int amplifier, double strength) {
        // Non-players and zero or negative strength do nothing here, and in that case sickness is
        // not queued either.
        if (!(living instanceof ServerPlayer player) || strength <= 0.0) {
            return;
        }
        // Percent of the player's maximum mana, per potion level.
        double percent = (amplifier + 1) * RunelessServerConfig.MANA_POTION_PERCENT_PER_LEVEL.get();
        // Example: 10 percent per level at amplifier 1 gives 20 percent; with 100 max mana,
        // strength 0.5 and a sickness factor of 0.5 the result is 100 * 20 / 100 * 0.5 * 0.5 = 5.
        // The factor is read before trigger, because restoreFactor also counts queued players, so
        // a player is not reduced by the sickness this same potion queues.
        double amount = ManaManager.getMaxMana(player) * percent / 100.0 * strength * ManaSickness.restoreFactor(player);
        // Sickness is queued even when the amount comes out as zero.
        ManaSickness.trigger(player);
        // A zero amount, for example from a zero percent config, makes no restore call.
        if (amount > 0.0) {
            ManaManager.restoreMana(player, amount, ManaChangeEvent.Reason.POTION);
        }
    }

    private static void restoreFromCloud(LivingEntity living, int amplifier) {
        if (!(living instanceof ServerPlayer player)) {
            return;
        }
        // Cloud restores are not reduced by mana sickness and do not trigger it.
        double percent = (amplifier + 1) * RunelessServerConfig.LINGERING_MANA_PERCENT_PER_LEVEL.get();
        // Example: amplifier 0 at 5 percent and 200 max mana restores 10.
        double amount = ManaManager.getMaxMana(player) * percent / 100.0;
        if (amount > 0.0) {
            ManaManager.restoreMana(player, amount, ManaChangeEvent.Reason.POTION);
        }
    }
}
