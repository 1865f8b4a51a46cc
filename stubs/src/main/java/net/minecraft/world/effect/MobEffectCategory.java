// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory (not served here): whether an effect helps,
// harms or neither.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
