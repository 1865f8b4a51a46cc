// Stand-in for Minecraft's net.minecraft.world.level.ClipContext (not served here): the segment and modes of a block ray cast.
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    /**
     * The block, fluid and entity arguments are dropped, while Minecraft uses them to choose
     * shapes.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Which block shape stops the ray; the stand-in world only has collision shapes. */
    public enum Block {
        COLLIDER
    }

    /** Which fluids stop the ray; the stand-in ray casts pass through all fluids. */
    public enum Fluid {
        NONE
    }
}
