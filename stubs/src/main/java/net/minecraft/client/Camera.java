// Stand-in for Minecraft's net.minecraft.client.Camera (not served here): the view point, at the eyes of the
// entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        position = entity.getEyePosition();
    }

    public Vec3 getPosition() {
        return position;
    }
}
