/*
 * Tracks when the Borrowed Power effect ends and damages players who are left with negative mana.
 * The register method hooks both effect expiry and effect removal to queue the player's UUID. A
 * post-tick listener then drains that queue, hurting each queued player who is online, not dying
 * and not under the effect again. The debtLimit method reports how far mana may go below zero
 * while the effect runs. The backlashDamage method turns the remaining debt into a flat amount or
 * a share of max health. The pending set is static state shared by these listeners.
 */
package com.selberio.runelessrpg.potion;

import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.mana.ManaManager;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BorrowedPower {

    /**
     * Insertion-ordered set: a player queued twice before the next tick is still hit only once,
     * and damage is dealt in the order the effects ended.
     */
    private static final Set<UUID> PENDING_BACKLASH = new LinkedHashSet<>();

    private BorrowedPower() {
    }

    static void register() {
        // Expiry and removal both go through onEnded; when the event carries no effect instance,
        // null is passed and onEnded ignores it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, MobEffectEvent.Expired.class,
                event -> onEnded(event.getEntity(),
                        event.getEffectInstance() != null ? event.getEffectInstance().getEffect() : null));
        // The effect is read only when an instance exists, so removing an effect the entity never
        // had queues nothing.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, MobEffectEvent.Remove.class,
                event -> onEnded(event.getEntity(), event.getEffectInstance() != null ? event.getEffect() : null));
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> applyBacklash(event.getServer()));
    }

    public static boolean isActive(Player player) {
        return player.hasEffect(RunelessPotions.BORROWED_POWER);
    }

    /**
     * Max absolute mana the player may go into debt to while Borrowed Power runs, as a
     * percentage of the player's maximum mana.
     */
    public static double debtLimit(Player player, CostSettings settings) {
        if (!isActive(player)) {
            return 0.0;
        }
        // Example: a 50 percent setting and 200 max mana give 0.5 * 200 = 100, so mana may sink to
        // -100.
        return settings.borrowedPowerDebtPercent() / 100.0 * ManaManager.getMaxMana(player);
    }

    private static void onEnded(LivingEntity entity, Holder<MobEffect> effect) {
        // The registered effect object is compared by identity, and only server players can be
        // queued.
        if (effect == null || effect.value() != RunelessPotions.BORROWED_POWER.get()
                || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // The backlash is applied on the next server tick, once the player is free of the effect.
        if (!player.isDeadOrDying() && !player.isRemoved()) {
            PENDING_BACKLASH.add(player.getUUID());
        }
    }

    private static void applyBacklash(MinecraftServer server) {
        if (PENDING_BACKLASH.isEmpty()) {
            return;
        }
        for (UUID uuid : PENDING_BACKLASH) {
            var player = server.getPlayerList().getPlayer(uuid);
            // Players who logged out, are dying, or already have the effect again are skipped; the
            // clear below still drops them, so that ending never causes backlash.
            if (player == null || player.isDeadOrDying() || isActive(player)) {
                continue;
            }
            double damage = backlashDamage(player);
            if (damage > 0.0) {
                // Throws if the mana_backlash damage type is not in the world's damage type
                // registry.
                var source = new DamageSource(player.level().registryAccess()
                        .registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(RunelessPotions.MANA_BACKLASH));
                player.hurt(source, (float) damage);
            }
        }
        // The whole set is cleared after the loop instead of removing entries while iterating,
        // which would break the for-each iterator.
        PENDING_BACKLASH.clear();
    }

    public static double backlashDamage(ServerPlayer player) {
        double mana = ManaManager.getMana(player);
        double max = ManaManager.getMaxMana(player);
        // No debt means no damage, and a non-positive max is rejected before it can become a
        // divisor.
        if (mana >= 0.0 || max <= 0.0) {
            return 0.0;
        }
        // One step per 10% of max mana in debt.
        double steps = -mana / max * 100.0 / 10.0;
        // Example: mana -50 and max 200 give 50 / 200 * 100 / 10 = 2.5 steps; with 2 damage per
        // step and a cap of 10, FLAT mode returns 5.0.
        if (RunelessServerConfig.BACKLASH_MODE.get() == RunelessServerConfig.BacklashMode.FLAT) {
            return Math.min(steps * RunelessServerConfig.BACKLASH_DAMAGE_PER_10_PERCENT.get(),
                    RunelessServerConfig.BACKLASH_MAX_DAMAGE.get());
        }
        // Same 2.5 steps at 4 percent per step gives 10 percent, capped by the max percent; a 20
        // health player then takes 2.0.
        double percent = Math.min(
                steps * RunelessServerConfig.BACKLASH_HEALTH_PERCENT_PER_10_PERCENT.get(),
                RunelessServerConfig.BACKLASH_MAX_HEALTH_PERCENT.get());
        return player.getMaxHealth() * percent / 100.0;
    }
}
