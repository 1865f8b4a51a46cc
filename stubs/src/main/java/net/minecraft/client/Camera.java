// Stand-in for Minecraft's net.minecraft.client.Camera (not served here): the view point, at the eyes of the
// entity it follows, turned as it looks (yaw, then pitch).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    /**
     * Only the entity counts here: no partialTick interpolation and no detached third-person
     * offset, unlike Minecraft.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        position = entity.getEyePosition();
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(entity.getYRot()), (float) -Math.toRadians(entity.getXRot()), 0.0F);
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vec3 getPosition() {
        return position;
    }
}
