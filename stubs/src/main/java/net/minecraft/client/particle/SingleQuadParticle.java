// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle (not served here): a particle drawn as
// one camera-facing quad of quadSize.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.quadSize = 0.1F * (level.random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }
}
