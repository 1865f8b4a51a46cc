/*
 * Builds a potion that carries one effect at a fixed amplifier, with its duration in seconds
 * supplied by a function of CostSettings and turned into ticks at 20 per second. The parent Potion
 * is built from the defaults. Each call to getEffects recomputes the duration from the current
 * settings.
 */
package com.selberio.runelessrpg.potion;

import com.selberio.runelessrpg.cost.CostSettings;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;

/**
 * Potion whose effect duration is read from a CostSettings getter at call time.
 */
public class ConfiguredPotion extends Potion {

    private final Holder<MobEffect> effect;
    private final int amplifier;
    /**
     * Duration getter kept so it can be re-applied to whichever settings are current.
     */
    private final ToIntFunction<CostSettings> durationSeconds;

    public ConfiguredPotion(String name, Holder<MobEffect> effect, int amplifier,
                             ToIntFunction<CostSettings> durationSeconds) {
        // Registration-time duration taken from CostSettings.DEFAULTS.
        super(name, new MobEffectInstance(effect, durationSeconds.applyAsInt(CostSettings.DEFAULTS) * 20, amplifier));
        this.effect = effect;
        this.amplifier = amplifier;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public List<MobEffectInstance> getEffects() {
        // A fresh list and instance are built on every call, so a changed duration applies to the
        // next lookup; for example, 90 seconds becomes 1800 ticks.
        return List.of(new MobEffectInstance(effect, durationSeconds.applyAsInt(CostSettings.current()) * 20, amplifier));
    }
}
