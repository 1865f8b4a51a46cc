/*
 * Unit tests without a host for HudAnchor's kind queries, resolve/offset arithmetic and nearest,
 * and for PixelFont's widths and glyph heights. Most numbers use the 427 x 240 GUI size of the HUD
 * tests. The tests check fixed examples and also round trips over every anchor.
 */
package com.selberio.runelessrpg.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class HudRulesTest {
    private static final EnumSet<HudAnchor> MIKI = EnumSet.of(HudAnchor.MIKI_LEFT, HudAnchor.MIKI_RIGHT,
            HudAnchor.MIKI_LEVEL_LEFT, HudAnchor.MIKI_LEVEL_RIGHT);

    @Test
    void mikiAnchorsAreTheFourDocksAndTheRestAreNineScreenAnchors() {
        // 13 is the nine screen anchors plus the four docks, so adding a constant fails here
        // first.
        assertEquals(13, HudAnchor.values().length);
        for (HudAnchor a : HudAnchor.values()) {
            assertEquals(MIKI.contains(a), a.isMiki(), a.name());
            assertEquals(a == HudAnchor.MIKI_LEFT || a == HudAnchor.MIKI_RIGHT, a.isMikiSide(), a.name());
            assertEquals(a == HudAnchor.MIKI_LEVEL_LEFT || a == HudAnchor.MIKI_LEVEL_RIGHT, a.isMikiLevel(), a.name());
            assertEquals(a == HudAnchor.MIKI_RIGHT || a == HudAnchor.MIKI_LEVEL_RIGHT, a.isMikiRight(), a.name());
        }
    }

    @Test
    void resolveGoesFromTheAnchorEdgeAndOffsetIsItsExactInverse() {
        assertEquals(5, HudAnchor.TOP_LEFT.resolveX(427, 182, 5));
        // (427 - 182) / 2 = 122 with integer division, then the -3 offset.
        assertEquals(122 - 3, HudAnchor.BOTTOM_CENTER.resolveX(427, 182, -3));
        // 240 - 5 = 235 for a bottom row, then the -2 offset gives 233.
        assertEquals(233, HudAnchor.BOTTOM_CENTER.resolveY(240, 5, -2));
        // (240 - 62) / 2 = 89.
        assertEquals(89, HudAnchor.CENTER_RIGHT.resolveY(240, 62, 0));
        for (HudAnchor a : HudAnchor.values()) {
            for (int x : new int[] {0, 17, 200, 426}) {
                // Round trips every anchor at several positions, including the far edge 426. The y
                // checks reuse the same values, even past the 240 height, because both directions
                // are plain addition and subtraction.
                assertEquals(x, a.resolveX(427, 45, a.offsetX(x, 427, 45)), a.name());
                assertEquals(x, a.resolveY(240, 9, a.offsetY(x, 240, 9)), a.name());
            }
        }
    }

    @Test
    void nearestPicksTheScreenThirdAndNeverADock() {
        // 99 * 3 = 297 < 300, so both coordinates fall in the first third.
        assertEquals(HudAnchor.TOP_LEFT, HudAnchor.nearest(99, 99, 300, 300));
        // On a 300 screen, 100 and 199 are the first and last values of the middle third.
        assertEquals(HudAnchor.CENTER, HudAnchor.nearest(100, 199, 300, 300));
        // 200 * 3 = 600 reaches the two-thirds mark, so 200 is already in the last third.
        assertEquals(HudAnchor.BOTTOM_RIGHT, HudAnchor.nearest(200, 200, 300, 300));
        assertEquals(HudAnchor.CENTER_LEFT, HudAnchor.nearest(10, 150, 300, 300));
        assertEquals(HudAnchor.TOP_RIGHT, HudAnchor.nearest(299, 0, 300, 300));
        for (int x = 0; x < 427; x += 7) {
            for (int y = 0; y < 240; y += 7) {
                // Sweeps the 427 x 240 screen in steps of 7.
                assertFalse(HudAnchor.nearest(x, y, 427, 240).isMiki());
            }
        }
    }

    @Test
    void pixelFontWidthsCountGlyphsAndGapsButNoTrailingGap() {
        // A single glyph has no trailing gap, so its width is just the glyph's own width.
        assertEquals(5, PixelFont.width("1", PixelFont.Size.LARGE));
        assertEquals(3, PixelFont.width("1", PixelFont.Size.SMALL));
        assertEquals(11, PixelFont.width("14", PixelFont.Size.LARGE));
        assertEquals(7, PixelFont.width("14", PixelFont.Size.SMALL));
        // "14 / 20": 5+1+5+1, space 3+1, slash 5+1, space 3+1, 5+1+5
        assertEquals(37, PixelFont.width("14 / 20", PixelFont.Size.LARGE));
        // "1.2k": 5+1 + dot 1+1 + 5+1 + k 4
        assertEquals(18, PixelFont.width("1.2k", PixelFont.Size.LARGE));
        // Dash 4 + 1, digit 5 + 1, percent 5, giving 16.
        assertEquals(16, PixelFont.width("-5%", PixelFont.Size.LARGE));
        // Unknown characters are skipped, not drawn and not measured.
        assertEquals(11, PixelFont.width("1x4", PixelFont.Size.LARGE));
        // None of N, a, N is in CHARS, so the width clamps to 0.
        assertEquals(0, PixelFont.width("NaN", PixelFont.Size.SMALL));
        // With a 1 px outline on each side the SMALL digits fit the 10 px Miki bar.
        assertEquals(7, PixelFont.Size.LARGE.height);
        assertEquals(5, PixelFont.Size.SMALL.height);
    }
}
