// Stand-in for Spell Engine's net.spell_engine.entity.SpellProjectile (not served here): a spell projectile that
// flies at its target (or, as a meteor, falls onto the target's spot) and performs the spell's impacts there.
package net.spell_engine.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.impact.SpellImpacts;

public class SpellProjectile extends Projectile {
    public static final EntityType<SpellProjectile> ENTITY_TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("spell_engine", "spell_projectile"),
            EntityType.Builder.<SpellProjectile>of(SpellProjectile::new, MobCategory.MISC).sized(0.25F, 0.25F)
                    .build("spell_projectile"));
    private static final double METEOR_HEIGHT = 8;
    private static final int MAX_AGE = 200;

    private Holder<Spell> spell;
    private SpellExecution.ImpactContext context;
    private Entity target;
    private boolean meteor;
    private Vec3 landing;

    public SpellProjectile(EntityType<? extends SpellProjectile> type, Level level) {
        super(type, level);
    }

    public SpellProjectile(Level level, LivingEntity caster, Holder<Spell> spell, SpellExecution.ImpactContext context,
            Entity target, boolean meteor) {
        this(ENTITY_TYPE, level);
        setOwner(caster);
        this.spell = spell;
        this.context = context;
        this.target = target;
        this.meteor = meteor;
        this.landing = target.position();
        Vec3 start = meteor ? landing.add(0, METEOR_HEIGHT, 0) : caster.getEyePosition();
        setPos(start.x, start.y, start.z);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || spell == null) {
            return;
        }
        if (!(getOwner() instanceof LivingEntity caster) || !meteor && !target.isAlive() || tickCount > MAX_AGE) {
            discard();
            return;
        }
        Vec3 aim = meteor ? landing : target.getBoundingBox().getCenter();
        Vec3 way = aim.subtract(position());
        double speed = spell.value().deliver.projectile.velocity;
        // Each tick the stub moves straight toward its aim point by the spell's velocity and never
        // checks for blocks or other entities in the way, so it only ever impacts its own target
        // or landing spot. Spell Engine's SpellProjectile instead tests for collisions along its
        // flight and impacts whatever it hits first.
        if (way.length() > speed) {
            Vec3 next = position().add(way.scale(speed / way.length()));
            setPos(next.x, next.y, next.z);
            return;
        }
        setPos(aim.x, aim.y, aim.z);
        if (meteor) {
            SpellImpacts.fallImpact(caster, this, spell, context.at(aim));
        } else {
            SpellImpacts.projectileImpact(caster, this, target, spell, context.at(aim));
        }
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
