// Stand-in for Minecraft's net.minecraft.world.entity.AreaEffectCloud (not served here): a lingering cloud that, every
// 5 ticks until it runs out, applies its effects to living entities within its radius (each at most once a second).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private static final float RADIUS = 3.0F;
    private static final int DURATION = 600;
    @Nullable
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // Active from tick 0, whereas vanilla's cloud first waits 20 ticks and can have its radius
        // and duration set.
        if (tickCount >= DURATION) {
            discard();
            return;
        }
        if (tickCount % 5 != 0) {
            return;
        }
        victims.values().removeIf(until -> tickCount >= until);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(RADIUS),
                e -> !victims.containsKey(e) && e.position().distanceToSqr(position()) <= RADIUS * RADIUS)) {
            victims.put(target, tickCount + 20);
            for (MobEffectInstance effect : effects) {
                if (effect.getEffect().value().isInstantenous()) {
                    effect.getEffect().value().applyInstantenousEffect(this, owner, target, effect.getAmplifier(), 0.5);
                } else {
                    target.addEffect(new MobEffectInstance(effect), this);
                }
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Saves and loads nothing, so a reloaded cloud has no effects or owner, whereas vanilla keeps
     * both.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
