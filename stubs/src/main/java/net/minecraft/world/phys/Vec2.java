// Stand-in for Minecraft's net.minecraft.world.phys.Vec2 (not served here): two floats, e.g. a rotation (x the
// pitch, y the yaw).
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
