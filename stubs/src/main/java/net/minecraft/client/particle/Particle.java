// Stand-in for Minecraft's net.minecraft.client.particle.Particle (not served here): a client-side particle that
// moves by its velocity each tick (gravity, friction) and dies when its age reaches its lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    protected int lifetime;
    protected int age;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F;
    protected float alpha = 1.0F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * No previous position is stored and there is no ground slowdown, unlike Minecraft's tick,
     * which saves xo/yo/zo and scales speed by 0.7 on the ground.
     */
    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        // No block collisions are modelled, so particles with physics move freely too.
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    /** Packed block/sky light at the particle; no light engine runs, so it is full sky light. */
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_SKY;
    }

    public abstract ParticleRenderType getRenderType();

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
