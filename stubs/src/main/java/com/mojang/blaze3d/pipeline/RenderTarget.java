// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderTarget (not served here): the frame buffer, here a
// java.awt BufferedImage of the window's pixel size that GuiGraphics draws into.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    public int width;
    public int height;
    private BufferedImage color;

    public RenderTarget(int width, int height) {
        resize(width, height, false);
    }

    /**
     * clearError is ignored here; Minecraft uses it when rebuilding the GL buffers.
     */
    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
        this.color = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** The colour attachment: the pixels of the frame. */
    public BufferedImage colorImage() {
        return color;
    }
}
