/*
 * Adds mana orbs to the game: the orb entity type, the tags that decide which mobs and damage can
 * drop orbs, the drop rules and the pickup rule. Common mob kills that drop experience roll a
 * chance to drop orbs where the victim died. Boss deaths drop a fixed number of orbs, and damaging
 * hits on a boss roll a chance to drop one orb at a visible spot near the player. Picking up an
 * orb restores a share of the player's maximum mana for each orb in the stack. Four static maps
 * keyed by player UUID hold the same-tick kill counts, the cooldown end ticks and the next allowed
 * pickup tick, and they are cleared when the player logs out. Nothing here is active until
 * register has been called with the mod event bus.
 */
package com.selberio.runelessrpg.orb;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.api.ManaChangeEvent;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.mana.ManaManager;
import com.selberio.runelessrpg.potion.RunelessPotions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The orb system end to end: the entity type and its tags, kill detection,
 * pickup, and the per-player cooldowns.
 */
public final class ManaOrbs {

    /**
     * Holds the entity type under the mod namespace; it only reaches the registry once register
     * hands it to the mod bus.
     */
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "runelessrpg");

    /**
     * A 0.5-block cube that fire does not destroy, tracked by clients within 6 chunks and sent to
     * them every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ManaOrb>> MANA_ORB =
            ENTITY_TYPES.register("mana_orb", () -> EntityType.Builder.<ManaOrb>of(ManaOrb::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(6)
                    .updateInterval(20)
                    .fireImmune()
                    .build("mana_orb"));

    /** Entity types that never drop orbs at all. */
    public static final TagKey<EntityType<?>> NO_MANA_ORBS =
            TagKey.create(Registries.ENTITY_TYPE, id("no_mana_orbs"));
    /** Entity types this mod treats as bosses. */
    public static final TagKey<EntityType<?>> BOSSES =
            TagKey.create(Registries.ENTITY_TYPE, id("mana_orb_bosses"));
    /** Damage types that never grant a mana orb hit even when dealt to a boss. */
    public static final TagKey<DamageType> IGNORED_DAMAGE =
            TagKey.create(Registries.DAMAGE_TYPE, id("mana_orbs/ignored_damage"));

    /**
     * With a value of 2, a pickup at tick 100 blocks further pickups by that player until tick
     * 102.
     */
    private static final int PICKUP_DELAY_TICKS = 2;

    /**
     * A counter stored in an earlier tick counts as zero kills, so only kills within one game tick
     * add up.
     */
    private record KillCounter(long gameTime, int kills) {}

    /**
     * Last kill counter for each player, used to spot several kills in the same tick.
     */
    private static final Map<UUID, KillCounter> KILLS = new HashMap<>();
    /**
     * Game tick before which a player's common kills no longer roll for orbs.
     */
    private static final Map<UUID, Long> KILL_COOLDOWN_UNTIL = new HashMap<>();
    /**
     * Game tick before which a player's hits on bosses no longer roll for orbs.
     */
    private static final Map<UUID, Long> BOSS_COOLDOWN_UNTIL = new HashMap<>();
    /**
     * Earliest game tick at which the player may pick up another orb.
     */
    private static final Map<UUID, Long> NEXT_PICKUP = new HashMap<>();

    private ManaOrbs() {
    }

    /**
     * The drop and death listeners use LOWEST priority, so they run after listeners of higher
     * priority. The reload listener fills the data that ManaOrbData.find reads.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);

        var gameBus = NeoForge.EVENT_BUS;
        gameBus.addListener(EventPriority.LOWEST, LivingExperienceDropEvent.class, ManaOrbs::onExperienceDrop);
        gameBus.addListener(EventPriority.LOWEST, LivingDeathEvent.class, ManaOrbs::onDeath);
        gameBus.addListener(LivingDamageEvent.Post.class, ManaOrbs::onDamage);
        gameBus.addListener(AddReloadListenerEvent.class,
                event -> event.addListener(new ManaOrbData.Loader()));
        // Dropping all four entries means a player who logs back in starts with no cooldowns and
        // no kill count.
        gameBus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            UUID uuid = event.getEntity().getUUID();
            KILLS.remove(uuid);
            KILL_COOLDOWN_UNTIL.remove(uuid);
            BOSS_COOLDOWN_UNTIL.remove(uuid);
            NEXT_PICKUP.remove(uuid);
        });
    }

    // Pickup

    /**
     * Credits the player the orb's mana fraction, at most once every
     * {@link #PICKUP_DELAY_TICKS} ticks per player.
     */
    static boolean tryPickUp(ServerPlayer player, ManaOrb orb) {
        // The next slot is reserved before the mana is credited, so a second orb touched within
        // the delay returns false and credits nothing.
        long now = player.level().getGameTime();
        Long next = NEXT_PICKUP.get(player.getUUID());
        if (next != null && now < next) return false;
        NEXT_PICKUP.put(player.getUUID(), now + PICKUP_DELAY_TICKS);

        // Example: with a max mana of 200, ORB_MANA_PERCENT at 5 and a stack of 3, the player gets
        // 200 × 5 / 100 × 3 = 30 mana.
        double amount = ManaManager.getMaxMana(player)
                * RunelessServerConfig.ORB_MANA_PERCENT.get() / 100.0 * orb.getCount();
        // With a zero or negative amount no mana is restored, yet the sound still plays and the
        // method returns true.
        if (amount > 0) {
            ManaManager.restoreMana(player, amount, ManaChangeEvent.Reason.ORB);
        }

        // Vanilla XP pickup sound, pitched up.
        RandomSource random = player.getRandom();
        // A null player makes the sound play for everyone nearby, the picker included, with a
        // pitch between 1.6 and 2.0.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS,
                0.25f, 1.6f + random.nextFloat() * 0.4f);
        return true;
    }

    // Common-mob kill rolls

    private static void onExperienceDrop(LivingExperienceDropEvent event) {
        // Any runtime failure is logged here and not passed on to the event bus.
        try {
            if (!RunelessServerConfig.MANA_ORBS_ENABLED.get()) return;
            if (!(event.getEntity().level() instanceof ServerLevel level)) return;
            // Only kills credited to a real server player can drop orbs.
            if (!(event.getAttackingPlayer() instanceof ServerPlayer player)) return;
            if (!isRealPlayer(player)) return;

            LivingEntity victim = event.getEntity();
            EntityType<?> type = victim.getType();

            // Players, excluded types and bosses never drop orbs here.
            if (victim instanceof Player || type.is(NO_MANA_ORBS) || type.is(BOSSES)) return;

            // A type listed in the orb data may drop orbs even when its mob category is not in the
            // configured list.
            ManaOrbData.Entry data = ManaOrbData.find(type);
            if (data == null && !categoryAllowed(type.getCategory())) return;

            // Every kill is counted whether or not it pays out.
            long now = level.getGameTime();
            KillCounter counter = KILLS.get(player.getUUID());
            // Example: a first kill at tick 500 stores (500, 1). A second kill in tick 500 reads
            // kills = 1 and stores (500, 2). A kill at tick 501 reads 0 again.
            int kills = counter != null && counter.gameTime() == now ? counter.kills() : 0;
            KILLS.put(player.getUUID(), new KillCounter(now, kills + 1));

            // The count is updated before this check, so kills made during the cooldown still
            // lower the odds of later kills in the same tick.
            Long cooldown = KILL_COOLDOWN_UNTIL.get(player.getUUID());
            if (cooldown != null && now < cooldown) return;

            // Example: a chance of 0.2 with EXTRA_KILL_PERCENT at 50 becomes 0.1 for every kill
            // after the first in that tick.
            double chance = killChance(data, harvestLevel(player));
            // The second (and later) kill in the same tick pays less.
            if (kills > 0) chance *= RunelessServerConfig.EXTRA_KILL_PERCENT.get() / 100.0;
            if (chance <= 0) return;
            // nextDouble returns a value below 1, so a chance of 1.0 always drops an orb.
            if (level.getRandom().nextDouble() >= chance) return;

            spawn(level, victim.position(), data != null ? data.count() : 1, true);

            double cooldownSeconds = RunelessServerConfig.KILL_COOLDOWN_SECONDS.get();
            if (cooldownSeconds > 0) {
                // Seconds become ticks at 20 per second, so 1.5 s gives 30 ticks. The cooldown
                // starts only after a drop.
                KILL_COOLDOWN_UNTIL.put(player.getUUID(), now + Math.round(cooldownSeconds * 20));
            }
        } catch (RuntimeException e) {
            RunelessRPG.LOGGER.error("Mana orb drop failed", e);
        }
    }

    /** Chance for one kill, after the harvesting potion and any per-mob factor. */
    static double killChance(ManaOrbData.Entry data, int potionLevel) {
        // A base chance set in the data entry replaces the configured default. Example: base 10,
        // potion level 2, 5 per level and factor 1.5 give (10 + 10) × 1.5 = 30%, which returns
        // 0.3. Results are clamped to 0–100% first.
        double base = data != null && data.baseChance() != null
                ? data.baseChance()
                : RunelessServerConfig.KILL_BASE_CHANCE_PERCENT.get();
        double percent = (base + potionLevel * RunelessServerConfig.KILL_CHANCE_PERCENT_PER_LEVEL.get())
                * (data != null ? data.factor() : 1.0);
        return Mth.clamp(percent, 0, 100) / 100.0;
    }

    private static boolean categoryAllowed(MobCategory category) {
        // A configured name matches either the enum constant (such as MONSTER) or the category's
        // serialized name, ignoring case and surrounding spaces. An empty list allows no category.
        for (String name : RunelessServerConfig.KILL_MOB_CATEGORIES.get()) {
            if (category.name().equalsIgnoreCase(name.trim())
                    || category.getName().equalsIgnoreCase(name.trim())) return true;
        }
        return false;
    }

    // Boss kills

    private static void onDeath(LivingDeathEvent event) {
        // Boss deaths drop a fixed count that ignores the kill cooldown, the harvest potion and
        // the data entries, and the drop goes to whoever holds the kill credit.
        try {
            LivingEntity entity = event.getEntity();
            int amount = RunelessServerConfig.BOSS_KILL_ORBS.get();
            if (amount <= 0) return;
            if (!RunelessServerConfig.MANA_ORBS_ENABLED.get()) return;
            if (!(entity.level() instanceof ServerLevel level)) return;
            if (!entity.getType().is(BOSSES) || entity.getType().is(NO_MANA_ORBS)) return;
            if (!(entity.getKillCredit() instanceof ServerPlayer player) || !isRealPlayer(player)) return;

            spawn(level, entity.position(), amount, true);
        } catch (RuntimeException e) {
            RunelessRPG.LOGGER.error("Mana orb boss drop failed", e);
        }
    }

    /**
     * Each damaging hit on a boss may drop one orb. The causing entity of the damage source is
     * checked, so for projectiles it is the shooter.
     */
    private static void onDamage(LivingDamageEvent.Post event) {
        try {
            LivingEntity boss = event.getEntity();
            // This is the damage after reductions, so a hit fully absorbed by shields or armour
            // rolls nothing.
            if (event.getNewDamage() <= 0) return; // blocked by shield/armor/etc
            if (!RunelessServerConfig.MANA_ORBS_ENABLED.get()) return;
            if (!(boss.level() instanceof ServerLevel level)) return;
            if (!boss.getType().is(BOSSES) || boss.getType().is(NO_MANA_ORBS)) return;
            if (event.getSource().is(IGNORED_DAMAGE)) return;
            if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
            if (!isRealPlayer(player)) return;

            // Example: a base of 2% plus potion level 1 × 3% per level gives 5%, so the chance is
            // 0.05.
            double percent = RunelessServerConfig.BOSS_HIT_BASE_CHANCE_PERCENT.get()
                    + harvestLevel(player) * RunelessServerConfig.BOSS_HIT_CHANCE_PERCENT_PER_LEVEL.get();
            double chance = Mth.clamp(percent, 0, 100) / 100.0;
            if (chance <= 0) return;

            long now = level.getGameTime();
            Long cooldown = BOSS_COOLDOWN_UNTIL.get(player.getUUID());
            // The cooldown is checked before the roll and starts only when an orb actually spawns,
            // so missed rolls do not start it.
            if (cooldown != null && now < cooldown) return;
            if (level.getRandom().nextDouble() >= chance) return;

            // The single boss-hit orb is placed without scatter, so it stays at the chosen visible
            // spot.
            spawn(level, spotNear(level, player), 1, false);

            double cooldownSeconds = RunelessServerConfig.BOSS_HIT_COOLDOWN_SECONDS.get();
            if (cooldownSeconds > 0) {
                BOSS_COOLDOWN_UNTIL.put(player.getUUID(), now + Math.round(cooldownSeconds * 20));
            }
        } catch (RuntimeException e) {
            RunelessRPG.LOGGER.error("Mana orb boss hit failed", e);
        }
    }

    // Placement

    /**
     * A spot with a floor a few blocks from the player, free of collisions and
     * in the player's line of sight. Falls back to the player's position.
     */
    static Vec3 spotNear(ServerLevel level, ServerPlayer player) {
        // Tries up to 16 random directions, each at a distance spread evenly between the minimum
        // and the maximum. A maximum below the minimum is raised to the minimum.
        RandomSource random = player.getRandom();
        double minD = RunelessServerConfig.BOSS_ORB_MIN_DISTANCE.get();
        double maxD = Math.max(minD, RunelessServerConfig.BOSS_ORB_MAX_DISTANCE.get());
        Vec3 eye = player.getEyePosition();
        // The scan covers ten block levels, from 3 blocks above the player's feet down to 6 below.
        int baseY = Mth.floor(player.getY()) + 3;

        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = minD + random.nextDouble() * (maxD - minD);
            double x = player.getX() + Math.cos(angle) * distance;
            double z = player.getZ() + Math.sin(angle) * distance;

            // Scan down from just above the player's feet for the first floor.
            for (int y = baseY; y >= baseY - 9; y--) {
                BlockPos top = BlockPos.containing(x, y, z);
                // Reaching the world's bottom or an unloaded chunk abandons this direction and
                // moves on to the next attempt.
                if (top.getY() <= level.getMinBuildHeight() || !level.isLoaded(top)) break;
                // A solid block can't hold the orb, so the scan moves one block lower.
                if (!level.getBlockState(top).getCollisionShape(level, top).isEmpty()) continue;
                // Never place an orb in lava.
                if (level.getFluidState(top).is(FluidTags.LAVA)) continue;

                BlockPos floor = top.below();
                VoxelShape shape = level.getBlockState(floor).getCollisionShape(level, floor);
                if (shape.isEmpty()) continue; // no floor here - keep looking down

                // The orb sits 0.05 above the top of the floor's collision shape. On a bottom slab
                // at y = 64 that gives y = 64.55.
                Vec3 place = new Vec3(x, floor.getY() + shape.max(Direction.Axis.Y) + 0.05, z);
                // The orb must fit there and be visible from the player's eyes;
                // otherwise try another direction.
                Vec3 viewed = place.add(0, 0.25, 0);
                // Either failure ends this direction (break, not continue); lower levels in the
                // same column are not tried.
                if (!level.noCollision(AABB.ofSize(viewed, 0.5, 0.5, 0.5))) break;
                if (level.clip(new ClipContext(eye, viewed, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) break;
                return place;
            }
        }
        // After 16 failed directions the orb drops at the player's feet.
        return player.position();
    }

    // Spawning

    /**
     * Spawns {@code totalOrbs}, first topping up any nearby orb still under
     * {@link #maxOrbsPerStack}, then splitting the rest into new entities of
     * at most that size.
     */
    public static void spawn(ServerLevel level, Vec3 position, int totalOrbs, boolean scatter) {
        // Zero or negative totals spawn nothing.
        if (totalOrbs <= 0) return;
        int max = maxOrbsPerStack();
        int remaining = totalOrbs;

        // Only unfilled orbs within a 1-block cube around the position are topped up. Example:
        // with a maximum of 10, an existing 7 and a total of 5, the existing orb gets 3 and a new
        // orb of 2 is spawned.
        for (ManaOrb orb : level.getEntitiesOfClass(ManaOrb.class, AABB.ofSize(position, 1, 1, 1),
                existing -> !existing.isRemoved() && existing.getCount() < max)) {
            int fill = Math.min(remaining, max - orb.getCount());
            orb.addCount(fill);
            remaining -= fill;
            if (remaining <= 0) return;
        }

        while (remaining > 0) {
            int amount = Math.min(remaining, max);
            // scatter is passed to the new entity, while orbs that were topped up keep their
            // place.
            level.addFreshEntity(new ManaOrb(level, position, amount, scatter));
            remaining -= amount;
        }
    }

    /**
     * Read from the server config on every call, so a changed value applies to the next spawn.
     */
    public static int maxOrbsPerStack() {
        return RunelessServerConfig.MAX_ORBS_PER_STACK.get();
    }

    /**
     * {@link RunelessPotions#MANA_HARVEST} level, or 0 without the effect.
     */
    public static int harvestLevel(Player player) {
        MobEffectInstance effect = player.getEffect(RunelessPotions.MANA_HARVEST);
        // The amplifier starts at 0, so the first potion level returns 1.
        return effect != null ? effect.getAmplifier() + 1 : 0;
    }

    /**
     * Excludes fake players and any server player that is not the exact instance the server's
     * player list holds for that UUID.
     */
    public static boolean isRealPlayer(Player player) {
        return player instanceof ServerPlayer serverPlayer && !(serverPlayer instanceof FakePlayer)
                && serverPlayer.server.getPlayerList().getPlayer(serverPlayer.getUUID()) == serverPlayer;
    }

    /**
     * Lowercases the path and places it under the mod namespace for the tag keys above.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("runelessrpg", path.toLowerCase(Locale.ROOT));
    }
}
