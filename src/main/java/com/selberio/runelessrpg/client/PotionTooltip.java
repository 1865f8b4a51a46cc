/*
 * Adds gray lines with the concrete numbers of four of the mod's effects to the tooltips of
 * potions, splash and lingering potions and tipped arrows, computed from the client's
 * CostSettings. onItemTooltip guards addLines, which determines the item's form, builds each
 * effect's lines through linesFor and its helpers, and inserts them after the effect's own tooltip
 * line located by findEffectLine and the recursive containsKey. The only shared state is
 * errorLogged, which is set by the first failure so later failures are not logged again.
 */
package com.selberio.runelessrpg.client;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.config.RunelessServerConfig;
import com.selberio.runelessrpg.cost.CostSettings;
import com.selberio.runelessrpg.potion.RunelessPotions;
import com.selberio.runelessrpg.util.CostFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.TippedArrowItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds the concrete values of the mod's potion effects to their tooltips, computed from the
 * client's cost settings. Each set of gray lines is inserted right under the effect's line.
 */
public final class PotionTooltip {
    /**
     * Prefix of every translation key built by line(); the effect key and, for mana restore, a
     * form suffix are appended, e.g. KEY + "mana_restore.splash".
     */
    private static final String KEY = "tooltip.runelessrpg.potion.";

    /**
     * Static and unsynchronized; it is read and written only in onItemTooltip and is never reset,
     * so one error is logged for as long as the class is loaded.
     */
    private static boolean errorLogged;

    /**
     * Delivery form of the item; only manaRestore reads the suffix to pick a form-specific key,
     * and DRINK adds nothing.
     */
    private enum Form {
        DRINK(""),
        SPLASH(".splash"),
        LINGERING(".lingering"),
        ARROW(".arrow");

        private final String suffix;

        Form(String suffix) {
            this.suffix = suffix;
        }
    }

    private PotionTooltip() {}

    /**
     * Only RuntimeException is caught, so a failure while building the lines does not leave the
     * handler and the tooltip keeps its existing lines.
     */
    public static void onItemTooltip(ItemTooltipEvent event) {
        try {
            addLines(event.getItemStack(), event.getToolTip());
        } catch (RuntimeException e) {
            // A failing tooltip line must not break hovering over an item; logged only once.
            if (!errorLogged) {
                errorLogged = true;
                RunelessRPG.LOGGER.error("Could not add the potion tooltip lines", e);
            }
        }
    }

    /**
     * Items with no potion form or no potion contents are left untouched; an effect that yields no
     * lines or whose line is not in the tooltip is skipped. Example: an effect line at index 2
     * gets two lines, which land at 3 and 4, and the next search starts at 5.
     */
    private static void addLines(ItemStack stack, List<Component> tooltip) {
        Form form = form(stack.getItem());
        if (form == null) {
            return;
        }
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents == null) {
            return;
        }
        // Read once per tooltip and shared by every effect of the stack.
        CostSettings settings = CostSettings.client();
        // The search resumes right after the previously inserted lines, so repeated effects
        // each get their own lines.
        int searchFrom = 0;
        for (MobEffectInstance instance : contents.getAllEffects()) {
            List<Component> lines = linesFor(instance, form, settings);
            if (lines.isEmpty()) {
                continue;
            }
            int index = findEffectLine(tooltip, instance.getDescriptionId(), searchFrom);
            if (index < 0) {
                continue;
            }
            tooltip.addAll(index + 1, lines);
            searchFrom = index + 1 + lines.size();
        }
    }

    /**
     * The order of the checks matters: LingeringPotionItem extends ThrowablePotionItem, which
     * extends PotionItem, so testing a broader class first would misclassify lingering and splash
     * potions. Any other item yields null.
     */
    private static Form form(Item item) {
        if (item instanceof LingeringPotionItem) {
            return Form.LINGERING;
        }
        if (item instanceof ThrowablePotionItem) {
            return Form.SPLASH;
        }
        if (item instanceof PotionItem) {
            return Form.DRINK;
        }
        if (item instanceof TippedArrowItem) {
            return Form.ARROW;
        }
        return null;
    }

    /**
     * The effect is compared by identity with the mod's registered effects; any other effect gives
     * an empty list. Amplifier 0 stands for level 1, hence the +1 passed for mana harvest.
     */
    private static List<Component> linesFor(MobEffectInstance instance, Form form, CostSettings settings) {
        MobEffect effect = instance.getEffect().value();
        List<Component> lines = new ArrayList<>(2);
        if (effect == RunelessPotions.MANA_RESTORE.get()) {
            manaRestore(instance.getAmplifier(), form, settings, lines);
        } else if (effect == RunelessPotions.BORROWED_POWER.get()) {
            borrowedPower(settings, lines);
        } else if (effect == RunelessPotions.MAGICAL_STABILITY.get()) {
            // The stability line needs both the stability cost and the minimum cost percent to be
            // positive.
            if (settings.magicalStabilityManaCost() > 0 && settings.minManaCostPercent() > 0) {
                lines.add(line("magical_stability", percent(settings.minManaCostPercent())));
            }
        } else if (effect == RunelessPotions.MANA_HARVEST.get()) {
            manaHarvest(instance.getAmplifier() + 1, settings, lines);
        }
        return lines;
    }

    /**
     * Each chance is base plus level times per-level, capped at 100: base 5 and 10 per level at
     * level 2 gives 25, while base 50 and 30 per level gives 110, shown as 100. A chance of zero
     * or less adds no line, and a non-positive boss cooldown selects the no_cooldown key.
     */
    private static void manaHarvest(int level, CostSettings settings, List<Component> lines) {
        if (!settings.manaOrbsEnabled()) {
            return;
        }
        double kill = Math.min(100, settings.killBaseChancePercent()
                + level * settings.killChancePercentPerLevel());
        if (kill > 0) {
            lines.add(line("mana_harvest", percent(kill), percent(settings.orbManaPercent())));
        }
        double boss = Math.min(100, settings.bossHitBaseChancePercent()
                + level * settings.bossHitChancePercentPerLevel());
        if (boss > 0) {
            if (settings.bossHitCooldownSeconds() > 0) {
                lines.add(line("mana_harvest.boss", percent(boss), CostFormat.format(settings.bossHitCooldownSeconds())));
            } else {
                lines.add(line("mana_harvest.boss.no_cooldown", percent(boss)));
            }
        }
    }

    /**
     * Lingering clouds show a per-second amount, (amplifier + 1) times the lingering percent, and
     * return before the sickness lines. Other forms show (amplifier + 1) times the potion percent
     * under the suffixed key; amplifier 1 at 15 per level gives 30 under mana_restore.splash.
     */
    private static void manaRestore(int amplifier, Form form, CostSettings settings, List<Component> lines) {
        if (form == Form.LINGERING) {
            double perSecond = (amplifier + 1) * settings.lingeringManaPercentPerLevel();
            if (perSecond > 0) {
                lines.add(line("mana_restore.lingering", percent(perSecond)));
                if (settings.manaSicknessSeconds() > 0 && settings.manaSicknessRestorePercent() < 100) {
                    lines.add(line("mana_restore.lingering.no_sickness"));
                }
            }
            return;
        }
        double restore = (amplifier + 1) * settings.manaPotionPercentPerLevel();
        if (restore > 0) {
            lines.add(line("mana_restore" + form.suffix, percent(restore)));
        }
        double sicknessShare = settings.manaSicknessRestorePercent();
        // Sickness lines appear only when sickness lasts and its restore share is below 100; a
        // share of zero or less uses the .none key, which takes only the seconds.
        if (settings.manaSicknessSeconds() > 0 && sicknessShare < 100) {
            String seconds = String.valueOf(settings.manaSicknessSeconds());
            if (sicknessShare <= 0) {
                lines.add(line("mana_sickness.none", seconds));
            } else {
                lines.add(line("mana_sickness", seconds, percent(sicknessShare)));
            }
        }
    }

    /**
     * Adds a debt line when the debt percent is positive, then at most one backlash line. FLAT
     * mode needs positive damage per 10 percent and a positive maximum damage; any other mode
     * needs the two health-percent values to be positive instead.
     */
    private static void borrowedPower(CostSettings settings, List<Component> lines) {
        if (settings.borrowedPowerDebtPercent() > 0) {
            lines.add(line("borrowed_power", percent(settings.borrowedPowerDebtPercent())));
        }
        if (settings.backlashMode() == RunelessServerConfig.BacklashMode.FLAT) {
            if (settings.backlashDamagePer10Percent() > 0 && settings.backlashMaxDamage() > 0) {
                lines.add(line("backlash.flat", CostFormat.format(settings.backlashDamagePer10Percent()),
                        CostFormat.format(settings.backlashMaxDamage())));
            }
        } else if (settings.backlashHealthPercentPer10Percent() > 0 && settings.backlashMaxHealthPercent() > 0) {
            lines.add(line("backlash.percent", percent(settings.backlashHealthPercentPer10Percent()),
                    percent(settings.backlashMaxHealthPercent())));
        }
    }

    /**
     * Every added line is a gray translatable component; the arguments are the formatted strings,
     * placed into the translation's placeholders.
     */
    private static Component line(String key, Object... args) {
        return Component.translatable(KEY + key, args).withStyle(ChatFormatting.GRAY);
    }

    /**
     * Formats like any other number through CostFormat and adds no percent sign itself.
     */
    private static String percent(double value) {
        return CostFormat.format(value);
    }

    /** Finds the effect's description line in the tooltip, resuming at {@code from}. */
    private static int findEffectLine(List<Component> tooltip, String effectKey, int from) {
        // Returns the first index at or after from whose component mentions the key, or -1 when
        // none does or from is past the end.
        for (int i = from; i < tooltip.size(); i++) {
            if (containsKey(tooltip.get(i), effectKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A component matches if it is translatable with exactly this key, or if any Component among
     * its translation arguments or any of its siblings matches, so an effect name nested as an
     * argument of another translatable line is still found.
     */
    private static boolean containsKey(Component component, String key) {
        if (component.getContents() instanceof TranslatableContents translatable) {
            if (key.equals(translatable.getKey())) {
                return true;
            }
            for (Object arg : translatable.getArgs()) {
                if (arg instanceof Component argComponent && containsKey(argComponent, key)) {
                    return true;
                }
            }
        }
        for (Component sibling : component.getSiblings()) {
            if (containsKey(sibling, key)) {
                return true;
            }
        }
        return false;
    }
}
