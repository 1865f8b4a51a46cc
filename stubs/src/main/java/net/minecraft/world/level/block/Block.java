// Stand-in for Minecraft's net.minecraft.world.level.block.Block (not served here): a block kind with collision, friction and fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final VoxelShape collisionShape;
    private final float friction;
    private final Fluid fluid;
    /**
     * This is the only state, while Minecraft builds one per combination of block properties.
     */
    private final BlockState defaultState = new BlockState(this);

    public Block(VoxelShape collisionShape, float friction, Fluid fluid) {
        this.collisionShape = collisionShape;
        this.friction = friction;
        this.fluid = fluid;
    }

    public VoxelShape getCollisionShape() {
        return collisionShape;
    }

    public float getFriction() {
        return friction;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }
}
