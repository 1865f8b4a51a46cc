// Stand-in for Minecraft's net.minecraft.world.entity.Entity (not served here): a thing in a level with a position,
// motion, box, removal state, synced data and NeoForge data attachments; simple gravity-and-collision movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

import org.jetbrains.annotations.Nullable;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;
    private static int lastId;
    private final int id = ++lastId;
    private final EntityType<?> type;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean onGround;
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void tick() {
        baseTick();
    }

    /**
     * Empty, whereas vanilla's base tick also handles fire, lava, fluid pushing and portals.
     */
    public void baseTick() {
    }

    /**
     * Does not put the rider back on its vehicle afterwards, which vanilla does through
     * positionRider.
     */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getY() + getEyeHeight(), getZ());
    }

    public AABB getBoundingBox() {
        double halfWidth = type.getWidth() / 2.0;
        return new AABB(getX() - halfWidth, getY(), getZ() - halfWidth,
                getX() + halfWidth, getY() + type.getHeight(), getZ() + halfWidth);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    protected void applyGravity() {
        double gravity = getDefaultGravity();
        if (gravity != 0.0) {
            setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    /** Moves axis by axis (y, x, z), each as far as block collisions allow; a blocked axis loses its speed. */
    public void move(MoverType type, Vec3 movement) {
        AABB box = getBoundingBox();
        double dy = movement.y * freeFraction(box, 0.0, movement.y, 0.0);
        box = box.move(0.0, dy, 0.0);
        double dx = movement.x * freeFraction(box, movement.x, 0.0, 0.0);
        box = box.move(dx, 0.0, 0.0);
        double dz = movement.z * freeFraction(box, 0.0, 0.0, movement.z);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        onGround = movement.y < 0.0 && dy != movement.y;
        setDeltaMovement(dx != movement.x ? 0.0 : deltaMovement.x, dy != movement.y ? 0.0 : deltaMovement.y,
                dz != movement.z ? 0.0 : deltaMovement.z);
    }

    /**
     * Bisects ten times, so a blocked move stops short of the obstacle by up to 1/1024 of its
     * length, unlike vanilla, which computes the exact collision distance.
     */
    private double freeFraction(AABB box, double dx, double dy, double dz) {
        if (level.noCollision(box.move(dx, dy, dz))) {
            return 1.0;
        }
        double free = 0.0;
        double blocked = 1.0;
        for (int i = 0; i < 10; i++) {
            double mid = (free + blocked) / 2.0;
            if (level.noCollision(box.move(dx * mid, dy * mid, dz * mid))) {
                free = mid;
            } else {
                blocked = mid;
            }
        }
        return free;
    }

    /** Pushes the entity up out of a block it is stuck in, as vanilla does when no side is free. */
    protected void moveTowardsClosestSpace(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            setDeltaMovement(deltaMovement.x * 0.75, random.nextFloat() * 0.2F + 0.1F, deltaMovement.z * 0.75);
        }
    }

    protected BlockPos getOnPos(float yOffset) {
        return BlockPos.containing(getX(), getY() - yOffset, getZ());
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        Vec3 eye = getEyePosition();
        return level.getFluidState(BlockPos.containing(eye.x, eye.y, eye.z)).is(fluid);
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    public void playerTouch(Player player) {
    }

    public boolean isAttackable() {
        return true;
    }

    /**
     * Checks only removal, whereas vanilla also honours the invulnerable flag and fire and fall
     * immunity.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved();
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        // Keeps the first reason as vanilla does, but neither dismounts riders nor notifies the
        // level.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /**
     * Ignores custom names, which vanilla returns first; getDisplayName here likewise skips
     * vanilla's team formatting.
     */
    public Component getName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    /** Writes the type id and the data; false (nothing saved) for players and removed entities. */
    public boolean save(CompoundTag tag) {
        // Refuses every removed entity, whereas vanilla still saves one unloaded to its chunk and
        // also refuses passengers.
        if (type == EntityType.PLAYER || isRemoved()) {
            return false;
        }
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    /**
     * Writes only position, motion and attachments, whereas vanilla also writes UUID, rotation,
     * fall distance, fire, air and other base fields; load here restores none of those.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        CompoundTag attachments = serializeAttachments();
        if (attachments != null) {
            tag.put("neoforge:attachments", attachments);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        ListTag motion = tag.getList("Motion", 6);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            setOldPosAndRot();
        }
        setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (tag.contains("neoforge:attachments")) {
            deserializeAttachments(tag.getCompound("neoforge:attachments"));
        }
        readAdditionalSaveData(tag);
    }

    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
