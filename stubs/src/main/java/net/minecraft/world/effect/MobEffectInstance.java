// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance (not served here): an effect on an entity with
// a duration in ticks and an amplifier; it ticks down and reports when it ran out.
package net.minecraft.world.effect;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    /**
     * Ignores ambient, visible and showIcon, which vanilla keeps for particles and the HUD icon.
     */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    /** Takes over a stronger amplifier, or a longer duration at the same amplifier; true if anything changed. */
    public boolean update(MobEffectInstance other) {
        // Keeps no hidden effect: a weaker but longer effect is dropped, whereas vanilla stores it
        // to resume once the stronger one runs out.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** Applies the effect's tick behaviour and counts down; false once the effect has run out. */
    public boolean tick(LivingEntity entity) {
        if (duration == 0) {
            return false;
        }
        int time = isInfiniteDuration() ? entity.tickCount : duration;
        if (effect.value().shouldApplyEffectTickThisTick(time, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) {
            entity.removeEffect(effect);
        }
        if (!isInfiniteDuration()) {
            duration--;
        }
        return duration != 0;
    }

    public Set<EffectCure> getCures() {
        Set<EffectCure> cures = new HashSet<>();
        effect.value().fillEffectCures(cures, this);
        return cures;
    }
}
