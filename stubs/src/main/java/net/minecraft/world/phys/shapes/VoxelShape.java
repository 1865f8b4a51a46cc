// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (not served here): a block shape made of at most one box.
package net.minecraft.world.phys.shapes;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    @Nullable
    private final AABB box;

    VoxelShape(@Nullable AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public double max(Direction.Axis axis) {
        return box == null ? Double.NEGATIVE_INFINITY : box.max(axis);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return box == null ? this : new VoxelShape(box.move(dx, dy, dz));
    }

    public List<AABB> toAabbs() {
        return box == null ? List.of() : List.of(box);
    }
}
