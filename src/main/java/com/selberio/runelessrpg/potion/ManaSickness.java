package com.selberio.runelessrpg.potion;

import com.selberio.runelessrpg.config.RunelessServerConfig;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Short debuff after a mana potion that reduces further potion restores until it wears off.
 */
public final class ManaSickness {

    // Players still due to receive the effect; applied and cleared on the next server tick.
    private static final Set<UUID> PENDING = new LinkedHashSet<>();

    private ManaSickness() {
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> applyPending(event.getServer()));
        // A player who leaves before the next tick never receives the queued sickness.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                event -> PENDING.remove(event.getEntity().getUUID()));
    }

    /**
     * Multiplier for mana gained from potions: the configured percentage while the player is
     * sick, full otherwise. Plain 1.0 when the feature is disabled (sickness duration 0).
     */
    public static double restoreFactor(ServerPlayer player) {
        if (RunelessServerConfig.MANA_SICKNESS_SECONDS.get() <= 0) {
            return 1.0;
        }
        // Queued players already count as sick, so two drinks in one tick do not both restore in
        // full. For example, a setting of 50 gives 0.5.
        if (player.hasEffect(RunelessPotions.MANA_SICKNESS) || PENDING.contains(player.getUUID())) {
            return RunelessServerConfig.MANA_SICKNESS_RESTORE_PERCENT.get() / 100.0;
        }
        return 1.0;
    }

    /**
     * Marks the player for mana sickness on the next server tick.
     */
    public static void trigger(ServerPlayer player) {
        if (RunelessServerConfig.MANA_SICKNESS_SECONDS.get() > 0) {
            PENDING.add(player.getUUID());
        }
    }

    private static void applyPending(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // For example, 30 seconds gives 600 ticks. A duration set to 0 after queuing applies
        // nothing.
        int ticks = RunelessServerConfig.MANA_SICKNESS_SECONDS.get() * 20;
        for (UUID uuid : PENDING) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Offline or dead players are skipped, and the clear below drops their entry.
            if (ticks > 0 && player != null && player.isAlive()) {
                // Not ambient, no particles, icon shown.
                player.addEffect(new MobEffectInstance(RunelessPotions.MANA_SICKNESS, ticks, 0, false, false, true));
            }
        }
        PENDING.clear();
    }

    /**
     * An effect that cannot be cured: mana sickness must be waited out.
     */
    static final class Effect extends MobEffect {

        Effect(int color) {
            super(MobEffectCategory.HARMFUL, color);
        }

        @Override
        public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
            // no cures at all
        }
    }
}
