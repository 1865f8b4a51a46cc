// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (not served here): a placed block's shape, friction and fluid.
package net.minecraft.world.level.block.state;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /**
     * Level and position are ignored, but in Minecraft some blocks' shapes depend on them.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape();
    }

    /** NeoForge's IBlockStateExtension#getFriction. */
    public float getFriction(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return block.getFriction();
    }

    public FluidState getFluidState() {
        return block.getFluid().defaultFluidState();
    }
}
