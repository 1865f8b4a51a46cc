// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (not served here): the vanilla fluids, tagged as vanilla tags them.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid(FluidTags.WATER);
    public static final Fluid LAVA = new Fluid(FluidTags.LAVA);

    private Fluids() {
    }
}
