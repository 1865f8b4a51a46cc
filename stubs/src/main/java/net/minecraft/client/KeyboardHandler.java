// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler (not served here): the GLFW key callback. With a
// screen open the key goes to the screen; in game F1 toggles the HUD and other keys click their key mappings; the
// inventory key opens the inventory at once (the game does on its next tick), so the console sees the screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != GLFW.GLFW_RELEASE);
        // Releases stop here; Minecraft also passes them to an open screen as keyReleased.
        if (action == GLFW.GLFW_RELEASE) {
            return;
        }
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(key, scanCode, modifiers);
        } else if (key == GLFW.GLFW_KEY_F1) {
            minecraft.options.hideGui = !minecraft.options.hideGui;
        } else {
            KeyMapping.click(InputConstants.getKey(key, scanCode));
            while (minecraft.options.keyInventory.consumeClick()) minecraft.setScreen(new InventoryScreen(minecraft.player));
        }
    }
}
