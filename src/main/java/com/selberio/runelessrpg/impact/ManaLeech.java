package com.selberio.runelessrpg.impact;

import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.mana.ManaManager;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.spell_engine.api.spell.Spell;

/**
 * Restores mana to players for the weapon and spell hits they deal. Per-player state is keyed by
 * UUID and dropped on logout.
 */
public final class ManaLeech {
    /** Damage types that count as weapon hits for mana leech. */
    public static final TagKey<DamageType> WEAPON_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("runelessrpg", "mana_leech/weapon_damage"));
    /**
     * Weapon-tagged damage that also carries this tag counts as spell damage, never as a weapon
     * hit.
     */
    public static final TagKey<DamageType> SPELL_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("spell_power", "all"));
    /** Entity types that never grant mana leech when damaged. */
    public static final TagKey<EntityType<?>> NO_MANA_LEECH = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("runelessrpg", "no_mana_leech"));

    /**
     * Number of leech-granting hits a player landed in the tick gameTime.
     */
    private record Counter(long gameTime, int hits) {}

    private static final Map<UUID, Counter> WEAPON_HITS = new HashMap<>();
    private static final Map<UUID, Counter> SPELL_HITS = new HashMap<>();
    private record Budget(long gameTime, double mana) {}

    // Per-player rate budget for weapon leech, replenishes over time.
    private static final Map<UUID, Budget> WEAPON_BUDGET = new HashMap<>();

    /** Health plus absorption per target before damage; cleared every server tick. */
    private static final Map<LivingEntity, Float> HEALTH_BEFORE = new IdentityHashMap<>();

    private ManaLeech() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ManaLeech::onDamagePre);
        NeoForge.EVENT_BUS.addListener(ManaLeech::onDamagePost);

        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> {
            WEAPON_HITS.remove(e.getEntity().getUUID());
            SPELL_HITS.remove(e.getEntity().getUUID());
            WEAPON_BUDGET.remove(e.getEntity().getUUID());
        });

        // An entry is only needed between Pre and Post of one hit. Clearing every tick stops
        // entries whose Post never ran from holding entities.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> HEALTH_BEFORE.clear());
    }

    private static void onDamagePre(LivingDamageEvent.Pre event) {
        if (!event.getEntity().level().isClientSide()) {
            HEALTH_BEFORE.put(event.getEntity(), event.getEntity().getHealth() + event.getEntity().getAbsorptionAmount());
        }
    }

    private static void onDamagePost(LivingDamageEvent.Post event) {
        var target = event.getEntity();
        // Removed before the side check so the entry is consumed on every path.
        var healthBefore = HEALTH_BEFORE.remove(target);

        if (target.level().isClientSide()) {
            return;
        }

        var source = event.getSource();
        // Only damage caused by a server player counts. Self-damage and NO_MANA_LEECH targets
        // grant nothing.
        if (!(source.getEntity() instanceof ServerPlayer player) || target == player || target.getType().is(NO_MANA_LEECH)) {
            return;
        }

        // Effective damage: dealt plus absorbed.
        float amount = event.getNewDamage() + Math.max(0f, event.getReduction(DamageContainer.Reduction.ABSORPTION));
        if (amount <= 0f) {
            return;
        }
        // Overkill damage should not restore more than the target's remaining health.
        if (RunelessServerConfig.LEECH_CAP_AT_TARGET_HEALTH.get() && healthBefore != null) {
            // Example: 10 damage on a target with 3 health plus absorption leeches from 3.
            amount = Math.min(amount, Math.max(0f, healthBefore));
        }

        // Other mods' spell hits are only checked when no spell hit context is active.
        var hit = SpellHitContext.currentHit();
        // A recognized foreign hit skips the weapon branch even if its damage is weapon-tagged.
        boolean foreignSpellHit = hit == null && ForeignSpellHits.isDirect(source, target, player);
        if (!foreignSpellHit && isWeaponHit(source, hit, player)) {
            double rate = player.getAttributeValue(RunelessAttributes.MANA_LEECH);
            double mana = leechAmount(player, amount, rate, WEAPON_HITS, RunelessServerConfig.MANA_LEECH_EXTRA_TARGET_PERCENT.get());
            // Only weapon leech goes through the per-second cap; spell leech is unlimited.
            restore(player, limitPerSecond(player, mana), ManaChangeEvent.Reason.LEECH);
        } else if (foreignSpellHit || isDirectSpellHit(source, hit, player)) {
            double rate = player.getAttributeValue(RunelessAttributes.SPELL_MANA_LEECH);
            double mana = leechAmount(player, amount, rate, SPELL_HITS, RunelessServerConfig.SPELL_MANA_LEECH_EXTRA_TARGET_PERCENT.get());
            restore(player, mana, ManaChangeEvent.Reason.SPELL_LEECH);
        }
    }

    /**
     * Player weapon hit: weapon-tagged, non-spell damage, either outside any spell hit with a direct origin
     * or within the player's own direct or stashed hit.
     */
    static boolean isWeaponHit(DamageSource source, SpellHitContext.Hit hit, ServerPlayer player) {
        if (!source.is(WEAPON_DAMAGE) || source.is(SPELL_DAMAGE)) {
            return false;
        }
        if (hit == null) {
            // Outside a hit, any pushed non-direct origin frame rules out a weapon hit.
            return SpellHitContext.origin() == ImpactOrigin.DIRECT;
        }
        // Caster is compared by identity, so only the player's own hits count.
        return hit.givenCaster() == player
                && (hit.origin() == ImpactOrigin.DIRECT || hit.origin() == ImpactOrigin.STASH);
    }

    /** Player active spell hit: the player's own direct cast of an active spell, dealing spell damage. */
    static boolean isDirectSpellHit(DamageSource source, SpellHitContext.Hit hit, ServerPlayer player) {
        return hit != null
                && hit.origin() == ImpactOrigin.DIRECT
                && hit.givenCaster() == player
                && hit.spell().value().type == Spell.Type.ACTIVE
                && source.is(SPELL_DAMAGE);
    }

    /**
     * Leeched mana for one hit: the first hit of a tick yields the full share, further hits in the same
     * tick only the configured extra-target percent of it.
     */
    private static double leechAmount(ServerPlayer player, float amount, double rate, Map<UUID, Counter> counters, double extraTargetPercent) {
        if (rate <= 0) {
            return 0;
        }
        long now = player.level().getGameTime();
        var counter = counters.get(player.getUUID());
        // A counter from an earlier tick counts as zero hits.
        int hitsThisTick = counter != null && counter.gameTime() == now ? counter.hits() : 0;
        counters.put(player.getUUID(), new Counter(now, hitsThisTick + 1));

        // Example: rate 0.1, 10 damage, 25 percent extra: first hit 1.0 mana, second hit in the
        // same tick 0.25.
        double share = hitsThisTick == 0 ? 1 : extraTargetPercent / 100;
        return amount * rate * share;
    }

    /** Caps weapon leech to the configured mana per second (burst allowed up to one second's worth). */
    static double limitPerSecond(ServerPlayer player, double amount) {
        double cap = RunelessServerConfig.MANA_LEECH_MAX_PER_SECOND.get();
        // A cap of zero or less disables the limit.
        if (cap <= 0 || amount <= 0) {
            return amount;
        }
        long now = player.level().getGameTime();
        var budget = WEAPON_BUDGET.get(player.getUUID());
        // Refills cap/20 per tick up to one second's worth. Example: cap 20, empty at tick 100, by
        // tick 110 it holds 10. A game time before the stored one resets to full.
        double available = budget == null || now < budget.gameTime()
                ? cap
                : Math.min(cap, budget.mana() + (now - budget.gameTime()) * cap / 20);
        double granted = Math.min(amount, available);
        WEAPON_BUDGET.put(player.getUUID(), new Budget(now, available - granted));
        return granted;
    }

    private static void restore(ServerPlayer player, double amount, ManaChangeEvent.Reason reason) {
        // Zero or negative amounts never reach the mana manager.
        if (amount > 0) {
            ManaManager.restoreMana(player, amount, reason);
        }
    }
}
