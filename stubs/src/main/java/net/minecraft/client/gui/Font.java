// Stand-in for Minecraft's net.minecraft.client.gui.Font (not served here): a vanilla-like pixel font, 9 px line,
// each glyph rasterised once from the AWT sans-serif font (no anti-aliasing) and cropped to its ink, advance = ink + 1.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int CELL = 16;
    private static final int BASELINE = 7;
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    public final int lineHeight = 9;
    private final Map<Integer, Glyph> glyphs = new HashMap<>();

    public int width(String text) {
        // Every code point counts toward the width here, section-sign formatting codes included,
        // while Minecraft's Font skips those codes when it measures.
        return text.codePoints().map(c -> glyph(c).advance).sum();
    }

    public int width(Component text) {
        return width(text.getString());
    }

    Glyph glyph(int codePoint) {
        return glyphs.computeIfAbsent(codePoint, Font::rasterise);
    }

    private static Glyph rasterise(int codePoint) {
        BufferedImage cell = new BufferedImage(CELL, CELL, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = cell.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(AWT_FONT);
        g.drawString(new String(Character.toChars(codePoint)), 2, BASELINE);
        int spaceAdvance = g.getFontMetrics().charWidth(codePoint) + 1;
        g.dispose();
        int minX = CELL;
        int maxX = -1;
        for (int x = 0; x < CELL; x++) {
            for (int y = 0; y < CELL; y++) {
                if (cell.getRGB(x, y) >>> 24 != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        }
        if (maxX < 0) {
            return new Glyph(0, new boolean[0], spaceAdvance);
        }
        int width = maxX - minX + 1;
        boolean[] mask = new boolean[width * 9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < width; x++) {
                mask[y * width + x] = cell.getRGB(minX + x, y) >>> 24 != 0;
            }
        }
        return new Glyph(width, mask, width + 1);
    }

    /** One glyph: a width x 9 pixel mask, top row at the text's y. */
    record Glyph(int width, boolean[] mask, int advance) {
    }
}
