// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (not served here): the game window's pixel size and
// GUI scale, from which the scaled GUI size follows; no real window is opened.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /**
     * Always 1 here, unlike the real Window, which returns its GLFW window handle.
     */
    public long getWindow() {
        return 1L;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
