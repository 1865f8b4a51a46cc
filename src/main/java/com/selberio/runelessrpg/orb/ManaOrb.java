package com.selberio.runelessrpg.orb;

import com.selberio.runelessrpg.config.RunelessServerConfig;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The mana orb entity: XP-orb-style physics plus a synced count, merging with nearby orbs
 * and pickup.
 *
 * <p>Like the vanilla XP orb, it obeys simple gravity, floats up slowly in water and
 * bounces in lava.
 */
public class ManaOrb extends Entity {
    private static final EntityDataAccessor<Integer> DATA_COUNT =
            SynchedEntityData.defineId(ManaOrb.class, EntityDataSerializers.INT);
    /** How far the bounding box is inflated when looking for orbs to merge with. */
    private static final double MERGE_DISTANCE = 0.5;

    /** Client-side per-tick hook; a no-op until set. */
    private static Consumer<ManaOrb> clientTicker = orb -> {};

    /** Age in ticks, saved with the entity. {@link #addCount} resets it. */
    private int age;

    /**
     * This replaces the current hook; a second call drops the first ticker.
     */
    public static void setClientTicker(Consumer<ManaOrb> ticker) {
        clientTicker = ticker;
    }

    public ManaOrb(EntityType<? extends ManaOrb> type, Level level) {
        super(type, level);
    }

    /**
     * Spawning constructor. A count below 1 is raised to 1 by setCount. With scatter, x and z
     * start in [-0.2, 0.2) and y in [0, 0.4).
     */
    public ManaOrb(Level level, Vec3 pos, int count, boolean scatter) {
        this(ManaOrbs.MANA_ORB.get(), level);
        setPos(pos.x, pos.y, pos.z);
        setYRot((float) (this.random.nextDouble() * 360.0));

        if (scatter) {
            // Vanilla XP orbs drop with a sideways scatter on death.
            setDeltaMovement((this.random.nextDouble() * 0.2 - 0.1) * 2.0,
                    this.random.nextDouble() * 0.2 * 2.0,
                    (this.random.nextDouble() * 0.2 - 0.1) * 2.0);
        }

        setCount(count);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults to 1, so an orb built through the type constructor alone is never empty.
        builder.define(DATA_COUNT, 1);
    }

    public int getCount() {
        return this.entityData.get(DATA_COUNT);
    }

    void setCount(int count) {
        // The floor is 1, so an orb never holds zero or a negative count. There is no upper clamp
        // here; callers keep the count within the stack limit.
        this.entityData.set(DATA_COUNT, Math.max(1, count));
    }

    void addCount(int amount) {
        setCount(getCount() + amount);
        // Adding to the orb resets its age.
        this.age = 0;
    }

    @Override
    protected Entity.MovementEmission getMovementEmission() {
        return Entity.MovementEmission.NONE;
    }

    /** Vanilla XP orb gravity. */
    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        // Previous position is taken after super.tick() and before move(), so client interpolation
        // starts from where the orb was this tick.
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();

        Vec3 motion = getDeltaMovement();
        if (isEyeInFluid(FluidTags.WATER)) {
            // Slower than falling, with a slight upward drift: the vanilla XP orb buoyancy.
            setDeltaMovement(motion.x * 0.99f, Math.min(motion.y + 5.0E-4f, 0.06f), motion.z * 0.99f);
        } else {
            applyGravity();
        }

        // In lava, all motion computed above is replaced: a random horizontal kick in (-0.2, 0.2)
        // and a fixed 0.2 upward.
        if (this.level().getFluidState(blockPosition()).is(FluidTags.LAVA)) {
            setDeltaMovement((this.random.nextFloat() - this.random.nextFloat()) * 0.2f,
                    0.2f,
                    (this.random.nextFloat() - this.random.nextFloat()) * 0.2f);
        }

        // When the orb is inside a block, it is pushed toward the nearest free space, measured
        // from the vertical centre of its box.
        if (!this.level().noCollision(getBoundingBox())) {
            moveTowardsClosestSpace(getX(), (getBoundingBox().minY + getBoundingBox().maxY) / 2.0, getZ());
        }

        if (this.level().isClientSide) {
            clientTicker.accept(this);
        } else {
            if (!RunelessServerConfig.MANA_ORBS_ENABLED.get()) {
                // Orb drops were switched off at runtime: orbs already in the world disappear.
                discard();
                return;
            }

            // Once a second, absorb nearby orbs as long as we have room.
            if (this.tickCount % 20 == 1) {
                mergeNearby();
            }
        }

        // Movement runs after gravity, fluid and merge handling, so this tick's velocity changes
        // already apply.
        move(MoverType.SELF, getDeltaMovement());

        // Friction like vanilla orbs: slide on the ground with the block's friction.
        float friction = 0.98f;
        if (onGround()) {
            BlockPos below = getBlockPosBelowThatAffectsMyMovement();
            // Example: a block friction of 0.6 gives 0.6 × 0.98 = 0.588 per tick horizontally,
            // while in the air it is 0.98.
            friction = this.level().getBlockState(below).getFriction(this.level(), below, this) * 0.98f;
        }
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
        if (onGround()) {
            // Damped bounce off the ground.
            setDeltaMovement(getDeltaMovement().multiply(1.0, -0.9, 1.0));
        }

        this.age++;
        // Lifetime is converted from seconds to ticks, so 300 s means 6000 ticks. Only the server
        // discards; clients follow the server's removal.
        if (!this.level().isClientSide && this.age >= RunelessServerConfig.ORB_LIFETIME_SECONDS.get() * 20) {
            discard();
        }
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        // Probes just below the feet, so the block the orb rests on decides its friction.
        return getOnPos(0.999999f);
    }

    /** Server only: absorbs orbs within range that have free stack size, up to the stack limit. */
    private void mergeNearby() {
        // The limit is read on every merge, so a changed setting applies to existing orbs.
        int max = ManaOrbs.maxOrbsPerStack();
        if (getCount() >= max) {
            return;
        }

        // Orbs that are already full are never candidates. This orb's count grows during the loop,
        // so the room left is recomputed on every pass.
        for (ManaOrb other : this.level().getEntitiesOfClass(ManaOrb.class, getBoundingBox().inflate(MERGE_DISTANCE),
                orb -> orb != this && !orb.isRemoved() && orb.getCount() < max)) {
            int room = max - getCount();
            if (room <= 0 || isRemoved()) {
                return;
            }
            // Example: with a limit of 64, this orb at 50 and the other at 20, 14 move over and
            // the other keeps 6.
            int moved = Math.min(room, other.getCount());
            setCount(getCount() + moved);
            // Take over the other orb's age: the merged whole is as fresh as its freshest part.
            this.age = Math.min(this.age, other.age);
            if (moved >= other.getCount()) {
                other.discard();
            } else {
                other.setCount(other.getCount() - moved);
            }
        }
    }

    /** The stack size rule as a pure function; a limit below 2 never counts as full. */
    public static boolean isFull(int count, int maxOrbsPerStack) {
        // Example: isFull(64, 64) is true, and isFull(500, 1) is false because a limit of 0 or 1
        // never fills.
        return maxOrbsPerStack >= 2 && count >= maxOrbsPerStack;
    }

    @Override
    public void playerTouch(Player player) {
        // Pickup happens on the server only. The orb is removed only when tryPickUp reports
        // success; otherwise it stays in the world.
        if (!this.level().isClientSide && !isRemoved()
                && player instanceof ServerPlayer serverPlayer
                && ManaOrbs.tryPickUp(serverPlayer, this)) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Orbs cannot be damaged.
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", this.age);
        tag.putInt("Count", getCount());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getInt("Age");
        // A count below 1 is loaded as 1, including a missing tag, which reads as 0.
        setCount(Math.max(tag.getInt("Count"), 1));
    }
}
