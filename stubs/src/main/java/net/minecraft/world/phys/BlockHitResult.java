// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (not served here): a ray cast that hit a block or missed.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    private BlockHitResult(boolean miss, Vec3 location, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.blockPos = blockPos;
    }

    /**
     * Unlike Minecraft's, keeps no hit face, and the position has no getter.
     */
    public BlockHitResult(Vec3 location, BlockPos blockPos) {
        this(false, location, blockPos);
    }

    public static BlockHitResult miss(Vec3 location, BlockPos blockPos) {
        return new BlockHitResult(true, location, blockPos);
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
