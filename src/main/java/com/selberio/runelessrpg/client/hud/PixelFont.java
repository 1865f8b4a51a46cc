/*
 * Draws text as filled rectangles from bitmap glyphs held as strings, so the digits stay sharp at
 * any integer scale. Each character is looked up by its index in CHARS, and that index selects the
 * glyph at the same position in the chosen size's table. width measures a string exactly the way
 * glyphs advances through it, so a caller can size a box before draw paints the shadow or outline
 * passes and then the coloured pass on top.
 */
package com.selberio.runelessrpg.client.hud;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The mana number's own pixel digits, in two sizes. Only 0-9 . - / % k and space have glyphs;
 * other characters are skipped. Glyphs are one font pixel apart.
 */
public final class PixelFont {
    /**
     * Position i here must be glyph i in both LARGE and SMALL, so both tables need one entry per
     * character, in this order.
     */
    private static final String CHARS = "0123456789.-/%k ";
    /** LARGE glyphs, 5 x 7: one row a string, '#' = pixel; narrower glyphs use fewer columns. */
    private static final String[][] LARGE = {
            {".###.", "#...#", "#..##", "#.#.#", "##..#", "#...#", ".###."},
            {"..#..", ".##..", "..#..", "..#..", "..#..", "..#..", ".###."},
            {".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####"},
            {"####.", "....#", "....#", ".###.", "....#", "....#", "####."},
            {"...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#."},
            {"#####", "#....", "####.", "....#", "....#", "#...#", ".###."},
            {"..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###."},
            {"#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#..."},
            {".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###."},
            {".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##.."},
            {".", ".", ".", ".", ".", ".", "#"},
            {"....", "....", "....", "####", "....", "....", "...."},
            {"....#", "...#.", "...#.", "..#..", ".#...", ".#...", "#...."},
            {"##..#", "##..#", "...#.", "..#..", ".#...", "#..##", "#..##"},
            {"#...", "#...", "#..#", "#.#.", "##..", "#.#.", "#..#"},
            {"...", "...", "...", "...", "...", "...", "..."}};
    /** SMALL glyphs, 3 x 5. */
    private static final String[][] SMALL = {
            {"###", "#.#", "#.#", "#.#", "###"},
            {".#.", "##.", ".#.", ".#.", "###"},
            {"##.", "..#", ".#.", "#..", "###"},
            {"##.", "..#", ".#.", "..#", "##."},
            {"#.#", "#.#", "###", "..#", "..#"},
            {"###", "#..", "##.", "..#", "##."},
            {".##", "#..", "###", "#.#", "###"},
            {"###", "..#", ".#.", ".#.", ".#."},
            {"###", "#.#", "###", "#.#", "###"},
            {"###", "#.#", "###", "..#", "##."},
            {".", ".", ".", ".", "#"},
            {"..", "..", "##", "..", ".."},
            {"..#", "..#", ".#.", "#..", "#.."},
            {"#.#", "..#", ".#.", "#..", "#.#"},
            {"#..", "#.#", "##.", "#.#", "#.#"},
            {"..", "..", "..", "..", ".."}};

    public enum Size {
        LARGE(7, PixelFont.LARGE), SMALL(5, PixelFont.SMALL);

        /** Glyph height in font pixels. */
        public final int height;
        /**
         * Each glyph is an array of row strings. Every row has the length of the first row, which
         * width and glyphs both use as the glyph's advance.
         */
        private final String[][] glyphs;

        Size(int height, String[][] glyphs) {
            this.height = height;
            this.glyphs = glyphs;
        }
    }

    private PixelFont() {}

    /** Width of the text in font pixels at scale 1, without spacing after the last glyph. */
    public static int width(String text, Size size) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // indexOf gives -1 for characters outside CHARS, so they add no width; glyphs skips
            // them the same way when drawing.
            int c = CHARS.indexOf(text.charAt(i));
            if (c >= 0) {
                // Each known character adds its glyph width plus one spacing pixel.
                width += size.glyphs[c][0].length() + 1;
            }
        }
        // Subtracting 1 drops the spacing after the last glyph, and Math.max keeps an empty or
        // all-unknown string at 0 rather than -1. Example: "14" in LARGE is (5 + 1) + (5 + 1) - 1
        // = 11.
        return Math.max(0, width - 1);
    }

    /**
     * Draws the text at (x, y) with a shadow one pixel right and down, or, with outline, at
     * (x + 1, y + 1) ringed by the shadow colour on its four sides.
     */
    public static void draw(GuiGraphics g, String text, Size size, int x, int y, int scale, int color, int shadowColor, boolean outline) {
        // The four outline passes put the shadow colour one pixel left, right, above and below the
        // final text position (x + 1, y + 1). The ring covers width + 2 pixels across. These
        // offsets are screen pixels, not font pixels, so the outline and shadow stay 1 px thick at
        // any scale.
        if (outline) {
            glyphs(g, text, size, x, y + 1, scale, shadowColor);
            glyphs(g, text, size, x + 2, y + 1, scale, shadowColor);
            glyphs(g, text, size, x + 1, y, scale, shadowColor);
            glyphs(g, text, size, x + 1, y + 2, scale, shadowColor);
            // The coloured pass comes last so it paints over the overlapping shadow-coloured
            // copies.
            glyphs(g, text, size, x + 1, y + 1, scale, color);
        } else {
            // The shadow is drawn first so the text drawn after it covers the overlap.
            glyphs(g, text, size, x + 1, y + 1, scale, shadowColor);
            glyphs(g, text, size, x, y, scale, color);
        }
    }

    private static void glyphs(GuiGraphics g, String text, Size size, int x, int y, int scale, int color) {
        // left is the pen position, advanced after each glyph by (glyph width + 1) * scale, which
        // matches width(). All glyphs share the top row y.
        int left = x;
        for (int i = 0; i < text.length(); i++) {
            int c = CHARS.indexOf(text.charAt(i));
            if (c < 0) {
                continue;
            }
            String[] rows = size.glyphs[c];
            for (int row = 0; row < rows.length; row++) {
                for (int col = 0; col < rows[row].length(); col++) {
                    if (rows[row].charAt(col) == '#') {
                        // Each set pixel becomes a scale x scale square. Example: at scale 2,
                        // column 3, row 1 of a glyph at (10, 20) fills x 16..18 and y 22..24.
                        int px = left + col * scale;
                        int py = y + row * scale;
                        g.fill(px, py, px + scale, py + scale, color);
                    }
                }
            }
            left += (rows[0].length() + 1) * scale;
        }
    }
}
