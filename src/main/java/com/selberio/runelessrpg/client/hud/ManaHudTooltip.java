package com.selberio.runelessrpg.client.hud;

import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.util.CostFormat;
import com.selberio.runelessrpg.util.DisplayUnit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The hover tooltip for the mana HUD, drawn on {@code ScreenEvent.Render.Post} while a chat or
 * container screen is open and the cursor is over the bar or the mana text.
 */
public final class ManaHudTooltip {

    /**
     * Holds only static members; it is never instantiated.
     */
    private ManaHudTooltip() {
    }

    /** Game-bus subscriber on {@link ScreenEvent.Render.Post}: the entire tooltip pipeline. */
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();

        // Only on chat screens, and on container screens while the cursor is outside the window
        // and not over a slot.
        if (!showsHud(screen, mouseX, mouseY)) {
            return;
        }
        ManaBar bar = ManaBar.INSTANCE;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        int w = event.getGuiGraphics().guiWidth();
        int h = event.getGuiGraphics().guiHeight();
        // Both the bar (when visible) and the mana text answer for the cursor.
        boolean onBar = bar.isVisible() && bar.hitTest(mouseX, mouseY, w, h);
        // The player is checked before lines(player), which reads that player's attributes. The
        // bar counts as a hit only while visible; the text is always tested.
        if (player == null || !bar.shouldRender() || !(onBar || ManaText.INSTANCE.hitTest(mouseX, mouseY, w, h))) {
            return;
        }
        event.getGuiGraphics().renderComponentTooltip(mc.font, lines(player), event.getMouseX(),
                event.getMouseY());
    }

    private static boolean showsHud(Screen screen, double mouseX, double mouseY) {
        if (screen instanceof ChatScreen) {
            return true;
        }
        if (screen instanceof AbstractContainerScreen<?> container) {
            // The bounds are half-open, so the window's right and bottom edge pixels count as
            // outside.
            boolean inWindow = mouseX >= container.getGuiLeft()
                    && mouseX < container.getGuiLeft() + container.getXSize()
                    && mouseY >= container.getGuiTop()
                    && mouseY < container.getGuiTop() + container.getYSize();
            // Over a container, the tooltip shows only outside the window and never while a slot
            // is under the cursor.
            boolean overSlot = container.getSlotUnderMouse() != null;
            return !inWindow && !overSlot;
        }
        return false;
    }

    /** Current mana state as tooltip lines: current/max mana and the regeneration rate. */
    public static List<Component> lines(LocalPlayer player) {
        double mana = ClientManaState.getMana();
        double max = ManaBar.maxMana(player);
        // A missing attribute reads as a rate of 0 instead of being queried.
        double regen = player.getAttributes().hasAttribute(RunelessAttributes.MANA_REGEN)
                ? player.getAttributeValue(RunelessAttributes.MANA_REGEN) : 0.0;
        // All figures are shown in the configured display unit.
        double factor = DisplayUnit.factor();
        // Zero and positive rates get an explicit plus sign; nothing is prefixed to negative ones.
        String regenText = (regen >= 0 ? "+" : "") + CostFormat.format(regen * factor);
        // Current mana is floored, so 7.9 at factor 1 shows as 7. The maximum goes through
        // CostFormat.
        return List.of(
                Component.translatable("runelessrpg.hud.tooltip.mana",
                        String.valueOf(Mth.floor(mana * factor)), CostFormat.format(max * factor)),
                Component.translatable("runelessrpg.hud.tooltip.regen", regenText)
                        .withStyle(ChatFormatting.GRAY));
    }
}
