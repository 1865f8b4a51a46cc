// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory (not served here): whether an effect helps,
// harms or neither, and the colour of its potion tooltip line.
package net.minecraft.world.effect;

import net.minecraft.ChatFormatting;

public enum MobEffectCategory {
    BENEFICIAL(ChatFormatting.BLUE),
    HARMFUL(ChatFormatting.RED),
    NEUTRAL(ChatFormatting.BLUE);

    private final ChatFormatting tooltipFormatting;

    MobEffectCategory(ChatFormatting tooltipFormatting) {
        this.tooltipFormatting = tooltipFormatting;
    }

    public ChatFormatting getTooltipFormatting() {
        return tooltipFormatting;
    }
}
