// Stand-in for Minecraft's net.minecraft.client.gui.Gui (not served here): the in-game HUD, drawn layer by layer
// through NeoForge's GuiLayerManager; the vanilla layers draw a plain crosshair, hotbar frame and health row.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class Gui {
    private final Minecraft minecraft;
    private final GuiLayerManager layerManager = new GuiLayerManager();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        layerManager.add(VanillaGuiLayers.CROSSHAIR, this::renderCrosshair)
                .add(VanillaGuiLayers.HOTBAR, this::renderHotbar)
                .add(VanillaGuiLayers.PLAYER_HEALTH, this::renderHealth);
    }

    /** The layer list, which RegisterGuiLayersEvent extends. */
    public GuiLayerManager getLayers() {
        return layerManager;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.hideGui) {
            layerManager.render(guiGraphics, deltaTracker);
        }
    }

    private void renderCrosshair(GuiGraphics g, DeltaTracker deltaTracker) {
        int x = g.guiWidth() / 2;
        int y = g.guiHeight() / 2;
        g.fill(x - 4, y, x + 5, y + 1, 0xE0FFFFFF);
        g.fill(x, y - 4, x + 1, y + 5, 0xE0FFFFFF);
    }

    private void renderHotbar(GuiGraphics g, DeltaTracker deltaTracker) {
        LocalPlayer player = minecraft.player;
        if (player == null || player.isSpectator()) {
            return;
        }
        int left = g.guiWidth() / 2 - 91;
        int top = g.guiHeight() - 22;
        g.fill(left, top, left + 182, top + 22, 0xC0303030);
        g.renderOutline(left, top, 182, 22, 0xFF101010);
        // Only empty slot frames are drawn here; Minecraft also draws the item stack in each slot.
        for (int slot = 0; slot < 9; slot++) {
            g.renderOutline(left + 1 + slot * 20, top + 1, 20, 20, 0xFF8B8B8B);
        }
        g.renderOutline(left - 1 + player.getInventory().selected * 20, top - 1, 24, 24, 0xFFFFFFFF);
    }

    private void renderHealth(GuiGraphics g, DeltaTracker deltaTracker) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.gameMode == null || !minecraft.gameMode.canHurtPlayer()) {
            return;
        }
        int left = g.guiWidth() / 2 - 91;
        int top = g.guiHeight() - 39;
        int halves = Mth.ceil(player.getHealth());
        // All hearts go in one row here, however high the maximum health is, unlike Minecraft,
        // which stacks them in rows of ten; absorption hearts are not drawn.
        for (int heart = 0; heart < Mth.ceil(player.getMaxHealth() / 2.0F); heart++) {
            int x = left + heart * 8;
            g.fill(x, top, x + 9, top + 9, 0xFF1A0A0A);
            if (halves > heart * 2) {
                g.fill(x + 1, top + 1, halves > heart * 2 + 1 ? x + 8 : x + 4, top + 8, 0xFFD8262B);
            }
        }
    }
}
