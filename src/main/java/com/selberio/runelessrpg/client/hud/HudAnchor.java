/*
 * Converts between a HUD element's absolute screen position and an offset stored relative to an
 * anchor. Each constant holds a column and row in a 3 x 3 grid, and base turns that cell into the
 * element's edge position on one axis. The resolve methods add the stored offset and the offset
 * methods subtract it, so one stored offset gives a consistent position at any screen size.
 * nearest picks a grid anchor for a point. The four Miki constants differ only in the is* queries
 * and share the bottom-centre cell.
 */
package com.selberio.runelessrpg.client.hud;

/**
 * Where a HUD element is placed: one of the nine screen anchors, or a dock beside Miki's HUD
 * (LEFT = health side, RIGHT = hunger side, LEVEL = beside the level box). Miki anchors are placed
 * by ManaBar itself; for them the screen maths below fall back to BOTTOM_CENTER.
 */
public enum HudAnchor {
    TOP_LEFT(0, 0), TOP_CENTER(1, 0), TOP_RIGHT(2, 0),
    CENTER_LEFT(0, 1), CENTER(1, 1), CENTER_RIGHT(2, 1),
    BOTTOM_LEFT(0, 2), BOTTOM_CENTER(1, 2), BOTTOM_RIGHT(2, 2),
    MIKI_LEFT(1, 2), MIKI_RIGHT(1, 2), MIKI_LEVEL_LEFT(1, 2), MIKI_LEVEL_RIGHT(1, 2);

    /** Column and row on the screen: 0 = left/top, 1 = centre, 2 = right/bottom. */
    private final int column;
    private final int row;

    HudAnchor(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public boolean isMiki() {
        return isMikiSide() || isMikiLevel();
    }

    public boolean isMikiSide() {
        return this == MIKI_LEFT || this == MIKI_RIGHT;
    }

    public boolean isMikiLevel() {
        return this == MIKI_LEVEL_LEFT || this == MIKI_LEVEL_RIGHT;
    }

    public boolean isMikiRight() {
        return this == MIKI_RIGHT || this == MIKI_LEVEL_RIGHT;
    }

    /** Screen x of the element's left edge. */
    public int resolveX(int screenWidth, int elementWidth, int offsetX) {
        return base(column, screenWidth, elementWidth) + offsetX;
    }

    /** Screen y of the element's top edge. */
    public int resolveY(int screenHeight, int elementHeight, int offsetY) {
        return base(row, screenHeight, elementHeight) + offsetY;
    }

    /** The offset that resolveX turns back into x. */
    public int offsetX(int x, int screenWidth, int elementWidth) {
        return x - base(column, screenWidth, elementWidth);
    }

    /** The offset that resolveY turns back into y. */
    public int offsetY(int y, int screenHeight, int elementHeight) {
        return y - base(row, screenHeight, elementHeight);
    }

    private static int base(int cell, int screenSize, int elementSize) {
        // Cell 0 puts the element's near edge on the screen edge. Cell 1 centres it, with integer
        // division rounding down. Cell 2 puts its far edge on the far screen edge. Example: screen
        // 427 and element 182 give 0, 122 and 245.
        return cell == 0 ? 0 : cell == 1 ? (screenSize - elementSize) / 2 : screenSize - elementSize;
    }

    /** The screen anchor (never a Miki one) of the third of the screen that holds the point. */
    public static HudAnchor nearest(int centerX, int centerY, int screenWidth, int screenHeight) {
        int column = third(centerX, screenWidth);
        int row = third(centerY, screenHeight);
        // Indexing values() by row * 3 + column relies on the nine screen anchors being declared
        // first, in row-major order. Indexes 0..8 are therefore never Miki anchors, and reordering
        // the constants would break this.
        return values()[row * 3 + column];
    }

    private static int third(int position, int size) {
        // Comparing position * 3 against size and 2 * size avoids division rounding. With size
        // 300, positions 0..99 give 0, 100..199 give 1, and 200 or more give 2.
        return position * 3 < size ? 0 : position * 3 >= size * 2 ? 2 : 1;
    }
}
