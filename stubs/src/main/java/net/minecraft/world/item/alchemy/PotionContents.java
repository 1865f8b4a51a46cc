// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionContents (not served here): the potion component of
// an item stack, its effects and its tooltip lines.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of());
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(holder -> all.addAll(holder.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    /** Hands out copies, so that a ticking effect never changes the potion's own instances. */
    public void forEachEffect(Consumer<MobEffectInstance> action) {
        getAllEffects().forEach(effect -> action.accept(new MobEffectInstance(effect)));
    }

    /**
     * Minecraft follows the effect lines with the attribute modifiers the effects apply; this stub
     * adds none.
     */
    public void addPotionTooltip(Consumer<Component> tooltip, float durationFactor, float ticksPerSecond) {
        boolean none = true;
        for (MobEffectInstance effect : getAllEffects()) {
            none = false;
            MutableComponent line = Component.translatable(effect.getDescriptionId());
            if (effect.getAmplifier() > 0) {
                line = Component.translatable("potion.withAmplifier", line,
                        Component.translatable("potion.potency." + effect.getAmplifier()));
            }
            // Needs more than 20 ticks here; Minecraft also shows exactly 20 ticks and marks
            // infinite durations.
            if (effect.getDuration() > 20) {
                int seconds = (int) (effect.getDuration() * durationFactor / ticksPerSecond);
                line = Component.translatable("potion.withDuration", line,
                        Component.literal(String.format("%d:%02d", seconds / 60, seconds % 60)));
            }
            tooltip.accept(line.withStyle(effect.getEffect().value().getCategory().getTooltipFormatting()));
        }
        if (none) {
            // Unstyled here; Minecraft shows this line in gray.
            tooltip.accept(Component.translatable("effect.none"));
        }
    }
}
