// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (not served here): the few vanilla blocks the flat stand-in world uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = new Block(Shapes.empty(), 0.6f, Fluids.EMPTY);
    public static final Block STONE = new Block(Shapes.block(), 0.6f, Fluids.EMPTY);
    public static final Block WATER = new Block(Shapes.empty(), 0.6f, Fluids.WATER);
    public static final Block LAVA = new Block(Shapes.empty(), 0.6f, Fluids.LAVA);

    private Blocks() {
    }
}
