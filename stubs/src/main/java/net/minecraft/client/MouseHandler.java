// Stand-in for Minecraft's net.minecraft.client.MouseHandler (not served here): the GLFW mouse callbacks, turning
// window-pixel positions into GUI coordinates and dispatching clicks, drags, releases and scrolls to the screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onPress(long window, int button, int action, int modifiers) {
        boolean pressed = action == GLFW.GLFW_PRESS;
        if (pressed) {
            activeButton = button;
        } else if (activeButton == button) {
            activeButton = -1;
        }
        Screen screen = minecraft.screen;
        // With no screen, buttons do nothing; Minecraft then drives the mouse key mappings.
        if (screen != null) {
            if (pressed) {
                screen.mouseClicked(guiX(), guiY(), button);
            } else {
                screen.mouseReleased(guiX(), guiY(), button);
            }
        }
    }

    public void onMove(long window, double x, double y) {
        double dragX = (x - xpos) * guiPerPixelX();
        double dragY = (y - ypos) * guiPerPixelY();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        // Screen.mouseMoved is never called, unlike Minecraft.
        if (screen != null && activeButton != -1) {
            screen.mouseDragged(guiX(), guiY(), activeButton, dragX, dragY);
        }
    }

    /**
     * Offsets arrive unscaled and are ignored without a screen; Minecraft scales them by wheel
     * sensitivity and otherwise switches the hotbar slot.
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public double guiX() {
        return xpos * guiPerPixelX();
    }

    public double guiY() {
        return ypos * guiPerPixelY();
    }

    private double guiPerPixelX() {
        return (double) minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getWidth();
    }

    private double guiPerPixelY() {
        return (double) minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getHeight();
    }
}
