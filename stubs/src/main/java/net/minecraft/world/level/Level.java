// Stand-in for Minecraft's net.minecraft.world.level.Level (not served here): a flat world (stone below y 0, air above,
// single blocks can be set) holding its entities, with box queries, block collisions and ray casts.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final Logger LOGGER = LoggerFactory.getLogger(Level.class);
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> placedBlocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract RegistryAccess registryAccess();

    /** Built on each call: the registries behind it change when the server reloads its data packs. */
    public DamageSources damageSources() {
        return new DamageSources(registryAccess());
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Fixed at -64 in every dimension, while Minecraft takes it from the dimension type.
     */
    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    /**
     * Only the height is checked, while Minecraft also needs the position inside the horizontal
     * world limits and its chunk loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= MIN_BUILD_HEIGHT && pos.getY() < MAX_BUILD_HEIGHT;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (!isLoaded(pos)) {
            // Minecraft returns void air outside the build height, but this stub returns plain
            // air.
            return Blocks.AIR.defaultBlockState();
        }
        BlockState placed = placedBlocks.get(pos);
        if (placed != null) {
            return placed;
        }
        return (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The collision shapes, in world coordinates, of the blocks that overlap the box. */
    public List<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        // The entity is ignored, while Minecraft passes it on so a block's shape can depend on
        // what collides.
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y < Mth.ceil(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos).move(x, y, z);
                    if (shape.toAabbs().stream().anyMatch(box::intersects)) {
                        shapes.add(shape);
                    }
                }
            }
        }
        return shapes;
    }

    public boolean noCollision(AABB box) {
        return getBlockCollisions(null, box).isEmpty();
    }

    /** The nearest block whose collision shape the segment enters, or a miss at the segment's end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult nearest = BlockHitResult.miss(to, BlockPos.containing(to.x, to.y, to.z));
        double best = Double.MAX_VALUE;
        for (int x = Mth.floor(Math.min(from.x, to.x)); x <= Mth.floor(Math.max(from.x, to.x)); x++) {
            for (int y = Mth.floor(Math.min(from.y, to.y)); y <= Mth.floor(Math.max(from.y, to.y)); y++) {
                for (int z = Mth.floor(Math.min(from.z, to.z)); z <= Mth.floor(Math.max(from.z, to.z)); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB box : getBlockState(pos).getCollisionShape(this, pos).move(x, y, z).toAabbs()) {
                        Vec3 hit = box.clip(from, to).orElse(null);
                        if (hit != null && hit.distanceToSqr(from) < best) {
                            best = hit.distanceToSqr(from);
                            nearest = new BlockHitResult(hit, pos);
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /** No sound system runs in the stand-in: the sound is only logged. */
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        LOGGER.debug("Sound {} ({}) at {}, {}, {} volume {} pitch {}", sound.getLocation(), source.getName(), x, y, z,
                volume, pitch);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, entity -> entity != except && filter.test(entity));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }
}
