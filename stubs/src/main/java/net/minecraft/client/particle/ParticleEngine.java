// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine (not served here): owns the particle atlas
// and the live particles, ticks them each client tick and drops the dead ones.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(TextureManager textureManager) {
        textureManager.register(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
    }

    public void add(Particle particle) {
        // When full, new particles are dropped here; Minecraft's per-render-type queues evict the
        // oldest particle instead.
        if (particles.size() < MAX_PARTICLES) {
            particles.add(particle);
        }
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public String countParticles() {
        return String.valueOf(particles.size());
    }
}
