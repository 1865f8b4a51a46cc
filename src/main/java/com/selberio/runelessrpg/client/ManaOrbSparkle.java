package com.selberio.runelessrpg.client;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.orb.ManaOrb;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Golden sparkles drifting off a mana orb while it is full, as decided by
 * {@link ManaOrb#isFull} against the client's {@code maxOrbsPerStack}, and only when the
 * configured {@link FullOrbEffect} includes sparkles.
 *
 * The particle spawner is client-only behavior called from the entity tick. Any failure turns
 * the effect off for the session rather than spamming the log every tick.
 */
public class ManaOrbSparkle extends TextureSheetParticle {

    // The vanilla "glow" particle sprite.
    private static final ResourceLocation SPRITE =
            ResourceLocation.withDefaultNamespace("glow");
    // Warm gold tint.
    private static final float RED = 0.8784314f, GREEN = 0.6901961f, BLUE = 0.2509804f;

    // Spawn chance per tick, by particle setting.
    private static final float CHANCE_ALL = 0.15f;
    /**
     * MINIMAL has no constant; the switch below maps it to 0.
     */
    private static final float CHANCE_DECREASED = 0.10f;

    // No sparkles farther than 32 blocks from the camera.
    private static final double MAX_DISTANCE_SQR = 1024.0;

    /**
     * Static and never cleared here, so after one failure sparkles stay off until the game
     * restarts.
     */
    private static boolean failed;

    private final float startSize;

    private ManaOrbSparkle(ClientLevel level, double x, double y, double z, RandomSource random) {
        super(level, x, y, z);
        setSprite(sprite());
        // Random shade of 0.9 to 1.0, so neighbouring sparkles differ slightly in brightness.
        float shade = 0.9f + random.nextFloat() * 0.1f;
        setColor(RED * shade, GREEN * shade, BLUE * shade);
        // Gentle upward drift with a little sideways wander; no gravity.
        this.xd = (random.nextDouble() - 0.5) * 0.006;
        // Rises 0.012 to 0.020 blocks per tick. Over the 24 to 35 tick lifetime that is roughly
        // 0.29 to 0.7 blocks.
        this.yd = 0.012 + random.nextDouble() * 0.008;
        this.zd = (random.nextDouble() - 0.5) * 0.006;
        this.gravity = 0;
        // Friction 1 keeps the velocity constant rather than decaying it each tick.
        this.friction = 1;
        // No collision, so sparkles pass through blocks.
        this.hasPhysics = false;
        this.lifetime = 24 + random.nextInt(12);
        this.startSize = 0.07f + random.nextFloat() * 0.04f;
        this.quadSize = startSize;
    }

    private static TextureAtlasSprite sprite() {
        // The sprite is looked up directly in the particle atlas, because this particle is not
        // created through a sprite-set provider.
        return ((TextureAtlas) Minecraft.getInstance().getTextureManager()
                        .getTexture(TextureAtlas.LOCATION_PARTICLES))
                .getSprite(SPRITE);
    }

    @Override
    public void tick() {
        super.tick();
        // Stay bright most of the life, then dissolve quickly.
        float progress = (float) age / lifetime;
        // Full alpha for the first 60% of life, then linear to 0. Example: lifetime 30, age 24
        // gives progress 0.8 and fade 0.5.
        float fade = progress < 0.6f ? 1f : 1f - (progress - 0.6f) / 0.4f;
        alpha = Mth.clamp(fade, 0f, 1f);
        // Shrinks to 60% of its start size as alpha reaches 0.
        quadSize = startSize * (0.6f + 0.4f * alpha);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTicks) {
        return LightTexture.FULL_BRIGHT; // fullbright: sparkles shouldn't darken with the cave they spawn in
    }

    /** Called from the orb entity's tick; spawns only while the orb is full. */
    public static void tickOrb(ManaOrb orb) {
        if (failed) {
            return;
        }
        try {
            spawnSparkle(orb);
        } catch (RuntimeException e) {
            // Only RuntimeExceptions disable the effect; Errors still propagate.
            failed = true;
            RunelessRPG.LOGGER.error("Mana orb sparkles failed, turned off for this session", e);
        }
    }

    private static void spawnSparkle(ManaOrb orb) {
        // The ClientLevel check keeps the server-side orb from spawning particles, and it binds
        // the level the particle needs.
        if (!(orb.level() instanceof ClientLevel level) || !isFull(orb)
                || !RunelessClientConfig.FULL_ORB_EFFECT.get().sparkles()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        float chance = switch (minecraft.options.particles().get()) {
            case ALL -> CHANCE_ALL;
            case DECREASED -> CHANCE_DECREASED;
            case MINIMAL -> 0f; // minimal particles turn the effect off
        };
        RandomSource random = orb.getRandom();
        // At ALL this spawns about once every 6 to 7 ticks per full orb. A chance of 0 returns
        // before any random value is drawn.
        if (chance <= 0 || random.nextFloat() >= chance) {
            return;
        }
        Camera camera = minecraft.gameRenderer.getMainCamera();
        // The distance check comes after the cheap chance roll, so most ticks skip the camera
        // lookup.
        if (camera.getPosition().distanceToSqr(orb.position()) > MAX_DISTANCE_SQR) {
            return;
        }
        double angle = random.nextDouble() * Math.PI * 2;
        // Spawns within 0.12 blocks horizontally and 0.12 to 0.27 blocks above the orb's position.
        double spread = random.nextDouble() * 0.12;
        Vec3 pos = orb.position();
        minecraft.particleEngine.add(new ManaOrbSparkle(level,
                pos.x + Math.cos(angle) * spread,
                pos.y + 0.12 + random.nextDouble() * 0.15,
                pos.z + Math.sin(angle) * spread,
                random));
    }

    /** Whether the orb counts as full, using the client's max orbs per stack; the predicate
     *  lives in {@link ManaOrb#isFull}. */
    public static boolean isFull(ManaOrb orb) {
        // Uses the server-sent settings held on the client, so the sparkle agrees with the
        // server's cap.
        return ManaOrb.isFull(orb.getCount(), CostSettings.client().maxOrbsPerStack());
    }
}
