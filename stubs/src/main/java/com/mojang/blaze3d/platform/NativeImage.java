// Stand-in for Mojang's com.mojang.blaze3d.platform.NativeImage (not served here): an RGBA image in memory
// (pixels held as ABGR ints, as the real one stores them), read from and written to PNG through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored, so pixels always start zeroed; Minecraft leaves them uninitialised
     * when it is false.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Any format ImageIO can decode is accepted here, while Minecraft's read accepts PNG only.
     */
    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage source = ImageIO.read(stream);
        if (source == null) {
            throw new IOException("Could not load image: unknown format");
        }
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixelRGBA(x, y, fromArgb(source.getRGB(x, y)));
            }
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        return allocated()[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        allocated()[index(x, y)] = abgr;
    }

    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) {
            throw new IllegalArgumentException("Image sizes differ");
        }
        System.arraycopy(other.allocated(), 0, allocated(), 0, pixels.length);
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.setRGB(x, y, fromArgb(getPixelRGBA(x, y)));
            }
        }
        if (!ImageIO.write(out, "png", path.toFile())) {
            throw new IOException("No PNG writer");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    /** ARGB and ABGR differ only by the red and blue bytes, so the swap works both ways. */
    public static int fromArgb(int color) {
        return color & 0xFF00FF00 | (color & 0xFF) << 16 | color >> 16 & 0xFF;
    }

    private int[] allocated() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return x + y * width;
    }
}
