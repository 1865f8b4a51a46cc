package com.selberio.runelessrpg.client.hud;

import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.util.CostFormat;
import com.selberio.runelessrpg.util.DisplayUnit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The optional mana number drawn with the bar: its content, font, colour, position and size.
 * <p>
 * The text is placed relative to the placement published by {@link ManaBar}. Rendering and the
 * layout editor derive their rectangle from the same computation. In the default (auto) state the
 * size follows the bar; once edited, {@code scale} is a single factor that sizes text and box together.
 * <p>
 * Scales and coordinates are snapped to the GUI-scale pixel grid, so glyph pixels land on whole
 * framebuffer pixels.
 */
public final class ManaText {

    public static final ManaText INSTANCE = new ManaText();

    /** The user's scale factor is clamped to this range. */
    public static final float MIN_SCALE = 0.25f;
    public static final float MAX_SCALE = 4.0f;
    /** Default screen anchor of the text. */
    public static final HudAnchor DEFAULT_ANCHOR = HudAnchor.BOTTOM_CENTER;

    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int DEBT_TEXT_COLOR = 0xFFFF9A9A;
    private static final int OUTLINE_COLOR = 0x000000;
    /** Shadow colour used when no outline is drawn. */
    private static final int SHADOW_COLOR = 0x3F3F3F;
    /** Vanilla font glyph height used for layout. */
    private static final int VANILLA_GLYPH_HEIGHT = 7;
    /** L1 radius around the diamond centre that the glyphs must stay within. */
    private static final double DIAMOND_INSIDE_RADIUS = 18.0;
    /** L1 radius around the diamond centre that the whole text box must stay within. */
    private static final double DIAMOND_OUTLINE_RADIUS = 19.0;
    /** Gap between bar and text (in bar pixels). */
    private static final double TEXT_GAP = 1.0;
    /** Never render the mana number smaller than this many GUI-scale screen pixels. */
    private static final int MIN_SCREEN_PIXELS = 2;

    /** The placed mana number in GUI coordinates. */
    public record Layout(String text, boolean pixelFont, PixelFont.Size size,
                         double x, double y, double fontScale, double width, double height) {

        /** The GUI layout rectangle (floor/ceil rounded so it is a clean integer rectangle). */
        public ManaBar.Bounds bounds() {
            // Example: x 10.5 and width 20.25 give x0 10 and right edge ceil(30.75) = 31, so width
            // 21.
            int x0 = Mth.floor(x);
            int y0 = Mth.floor(y);
            return new ManaBar.Bounds(x0, y0, Mth.ceil(x + width) - x0, Mth.ceil(y + height) - y0);
        }

        public boolean contains(double px, double py) {
            // Half-open, so adjacent boxes do not both claim a shared edge.
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }

    /** Corner/anchor point of the text in GUI pixels plus the matching bar scale of the frame. */
    private record Reference(double x, double y, double alignX, double alignY, double barScale) {
    }

    /** Glyph and box dimensions of a string at scale 1; {@code pad} is the glyph inset inside the box. */
    private record Metrics(double glyphWidth, double glyphHeight, double boxWidth, double boxHeight, double pad) {
    }

    /** One candidate: a pixel-font size at a render scale. */
    private record Candidate(PixelFont.Size size, double scale) {
    }

    private boolean visible = true;
    private boolean attached = true;
    private HudAnchor anchor = DEFAULT_ANCHOR;
    private int offsetX;
    private int offsetY;
    private float scale = 1.0f;

    private ManaText() {
    }

    // --- Layout config -------------------------------------------------------------------

    public void applyLayout(boolean visible, boolean attached, HudAnchor anchor, int offsetX, int offsetY, float scale) {
        this.visible = visible;
        this.attached = attached;
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Offsets are stored unclamped. layout() keeps the box on screen.
        this.scale = Mth.clamp(scale, MIN_SCALE, MAX_SCALE);
    }

    /** Snaps the number back to the default placement. */
    public void resetLayout() {
        applyLayout(true, true, DEFAULT_ANCHOR, 0, 0, 1.0f);
    }

    /** At default placement and scale, the text follows the bar automatically. */
    public boolean isAuto() {
        // Exact float compare: any edited scale other than 1.0 leaves auto mode.
        return attached && offsetX == 0 && offsetY == 0 && scale == 1.0f;
    }

    // --- Content -------------------------------------------------------------------------

    /**
     * Compact number: below 1000 the plain integer, otherwise thousands with at most one
     * decimal and a "k" suffix.
     */
    static String shortNumber(double value) {
        // Flooring makes 19.9 mana show as 19, and -0.5 show as -1.
        long n = (long) Math.floor(value);
        if (Math.abs(n) < 1000L) {
            return Long.toString(n);
        }
        // Java division truncates toward zero. One decimal appears only for 1000 to 9999, and it
        // is cut off, not rounded: 1250 and 1299 both give "1.2k". From 10000 only whole thousands
        // are shown: 12345 gives "12k".
        long tens = n / 100L;
        if (Math.abs(tens) < 100L) {
            String number = tens / 10L + (tens % 10L != 0L ? "." + Math.abs(tens % 10L) : "");
            return (n < 0L && tens / 10L == 0L ? "-" : "") + number + "k";
        }
        return n / 1000L + "k";
    }

    /** Text for {@code mana}/{@code max} in the given mode, numbers in the player's display unit. */
    static String text(TextMode mode, double mana, double max) {
        double factor = DisplayUnit.factor();
        double scaledMana = mana * factor;
        double scaledMax = max * factor;
        return switch (mode) {
            case CURRENT -> shortNumber(scaledMana);
            // small maxima keep their exact cost format, large ones use the compact form
            case CURRENT_MAX -> shortNumber(scaledMana) + " / "
                    + (scaledMax < 1000.0 ? CostFormat.format(scaledMax) : shortNumber(scaledMax));
            // The unit factor cancels out, so the unscaled values are used. layout() returns
            // before this when max <= 0, so max is never zero here. Negative mana gives a negative
            // percentage.
            case PERCENT -> Math.round(mana / max * 100.0) + "%";
            default -> "";
        };
    }

    // --- Metrics / scale -----------------------------------------------------------------

    /** Vanilla-Minecraft GUI scale. */
    private static double guiScale() {
        return Minecraft.getInstance().getWindow().getGuiScale();
    }

    /**
     * Snaps a scale onto whole framebuffer pixels per GUI pixel. Never snaps below one
     * framebuffer pixel.
     */
    public static double snapScale(double value) {
        double gs = guiScale();
        // Example at guiScale 3: 1.0 stays 1.0, 0.4 becomes 1/3, and 0.1 is raised to 1/3 rather
        // than 0.
        double device = Math.max(1L, Math.round(value * gs));
        return device / gs;
    }

    /** Same grid for coordinates: stretched glyph pixels are whole framebuffer pixels. */
    private static double snap(double value) {
        double gs = guiScale();
        // Example at guiScale 2: 10.3 becomes 10.5.
        return Math.round(value * gs) / gs;
    }

    /** Metrics of a string rendered in a size at scale 1. With outline the box grows by one px per side. */
    private static Metrics metrics(String text, boolean pixelFont, PixelFont.Size size, boolean hollow) {
        double glyphWidth;
        double glyphHeight;
        if (pixelFont) {
            glyphWidth = PixelFont.width(text, size);
            glyphHeight = size.height;
        } else {
            // vanilla widths count the trailing advance of the last glyph - subtract that one pixel
            glyphWidth = Math.max(0, Minecraft.getInstance().font.width(text) - 1);
            glyphHeight = VANILLA_GLYPH_HEIGHT;
        }
        // The box is one px wider and taller for the shadow, which falls one px right and down, or
        // two px for a one-px outline on each side. Metrics.pad receives the glyph inset, not this
        // value.
        double pad = hollow ? 2 : 1;
        // outline: glyphs inset by one px inside the box; otherwise the extra px holds the shadow
        double inset = hollow ? 1 : 0;
        return new Metrics(glyphWidth, glyphHeight, glyphWidth + pad, glyphHeight + pad, inset);
    }

    private static Layout layoutAt(String text, boolean pixelFont, Candidate candidate, double x, double y, boolean hollow) {
        Metrics m = metrics(text, pixelFont, candidate.size(), hollow);
        return new Layout(text, pixelFont, candidate.size(), snap(x), snap(y), candidate.scale(),
                m.boxWidth() * candidate.scale(), m.boxHeight() * candidate.scale());
    }

    /** Auto candidates from large to small, down to MIN_SCREEN_PIXELS framebuffer pixels. */
    private static List<Candidate> candidates(boolean pixelFont, ManaBarStyle style, double textScale) {
        List<Candidate> result = new ArrayList<>();
        if (pixelFont) {
            // the whole-pixel text scale first, then smaller steps on the framebuffer pixel grid
            double top = Math.max(1L, Math.round(textScale));
            if (style != ManaBarStyle.MIKI) {
                result.add(new Candidate(PixelFont.Size.LARGE, top));
            }
            if (style == ManaBarStyle.MIKI || style == ManaBarStyle.MIKI_DIAMOND) {
                result.add(new Candidate(PixelFont.Size.SMALL, top));
            }
            double gs = guiScale();
            for (int device = (int) Math.round(top * gs) - 1; device >= MIN_SCREEN_PIXELS; device--) {
                if (style != ManaBarStyle.MIKI) {
                    result.add(new Candidate(PixelFont.Size.LARGE, device / gs));
                }
                if (style == ManaBarStyle.MIKI || style == ManaBarStyle.MIKI_DIAMOND) {
                    result.add(new Candidate(PixelFont.Size.SMALL, device / gs));
                }
            }
        } else {
            double gs = guiScale();
            // Floor is 1 framebuffer pixel when guiScale rounds to 1, otherwise MIN_SCREEN_PIXELS.
            int floorDevice = Math.min(MIN_SCREEN_PIXELS, Math.max(1, (int) Math.round(gs)));
            // Vanilla glyphs go down to half the text scale. The epsilon keeps 2.9999999 from
            // flooring to 2. Example: guiScale 3 and textScale 1 give devices 3 and 2, so scales
            // 1.0 and 0.667. high >= low, so the list is never empty.
            int low = Math.max(floorDevice, (int) Math.ceil(gs * textScale / 2.0));
            int high = Math.max(low, (int) Math.floor(gs * textScale + 1e-6));
            for (int device = high; device >= low; device--) {
                result.add(new Candidate(PixelFont.Size.LARGE, device / gs));
            }
        }
        return result;
    }

    /** THIN levels: from the placement's text scale down to the bar's own scale. */
    private static List<Candidate> thinLevelCandidates(boolean pixelFont, ManaBar.Placement p) {
        List<Candidate> result = new ArrayList<>();
        if (pixelFont) {
            // Whole factors only. If textScale rounds below the bar scale, the list is empty and
            // the caller keeps its first auto candidate.
            for (long f = Math.max(1L, Math.round(p.textScale())); f >= Math.max(1L, Math.round(p.scale())); f--) {
                result.add(new Candidate(PixelFont.Size.LARGE, f));
            }
        } else {
            double gs = guiScale();
            int low = Math.max(Math.min(MIN_SCREEN_PIXELS, Math.max(1, (int) Math.round(gs))),
                    (int) Math.round(gs * p.scale()));
            int high = Math.max(low, (int) Math.floor(gs * p.textScale() + 1e-6));
            for (int device = high; device >= low; device--) {
                result.add(new Candidate(PixelFont.Size.LARGE, device / gs));
            }
        }
        return result;
    }

    // --- Layout (screen space) -----------------------------------------------------------

    /**
     * Places the number for the given state. Returns {@code null} if the text is disabled,
     * there is no maximum, or no candidate fits.
     */
    @Nullable
    public Layout layout(int screenWidth, int screenHeight, double mana, double max) {
        TextMode mode = RunelessClientConfig.TEXT_MODE.get();
        if (mode == TextMode.NONE || max <= 0) {
            return null;
        }
        boolean pixelFont = RunelessClientConfig.TEXT_FONT.get() == TextFont.PIXEL;
        boolean hollow = RunelessClientConfig.TEXT_OUTLINE.get();

        if (isAuto()) {
            return autoLayout(mode, pixelFont, hollow, screenWidth, screenHeight, mana, max);
        }

        // no candidate walk: exact text, size directly from the snapped scale
        String text = text(mode, mana, max);
        // Manual size always uses LARGE at the snapped user scale, whatever the style.
        Candidate c = new Candidate(PixelFont.Size.LARGE, snapScale(scale));
        Metrics m = metrics(text, pixelFont, c.size(), hollow);
        double boxWidth = m.boxWidth() * c.scale();
        double boxHeight = m.boxHeight() * c.scale();

        double x;
        double y;
        if (attached) {
            // the same reference auto uses, offset in bar units
            Reference ref = reference(screenWidth, screenHeight);
            // alignX and alignY are fractions of the box. 0.5 centres it on the reference; 1.0
            // puts its right or bottom edge there.
            x = ref.x() + offsetX * ref.barScale() - ref.alignX() * boxWidth;
            y = ref.y() + offsetY * ref.barScale() - ref.alignY() * boxHeight;
        } else if (anchor.isMiki()) {
            // MIKI anchors refer to the MIKI dock point; the text grows away from it
            boolean right = anchor.isMikiRight();
            MikiCompat.Dock dock = anchor.isMikiLevel()
                    ? MikiCompat.levelDock(right, screenWidth, screenHeight)
                    : MikiCompat.dock(right, screenWidth, screenHeight);
            // A right dock grows rightward from the dock point. A left dock places the box's right
            // edge on it. Both are vertically centred.
            x = dock.x() + offsetX - (right ? 0 : boxWidth);
            y = dock.y() + offsetY - boxHeight / 2;
        } else {
            x = anchor.resolveX(screenWidth, Mth.ceil(boxWidth), offsetX);
            y = anchor.resolveY(screenHeight, Mth.ceil(boxHeight), offsetY);
        }

        // hard clamp: an offset must never push the number off-screen
        x = Mth.clamp(x, 0, Math.max(0, screenWidth - boxWidth));
        y = Mth.clamp(y, 0, Math.max(0, screenHeight - boxHeight));
        return layoutAt(text, pixelFont, c, x, y, hollow);
    }

    /** The anchor point the text is aligned to: the bar centre for MIKI styles, beside the band tip
     *  for MIKI_BAND, and otherwise just above the bar. */
    private Reference reference(int screenWidth, int screenHeight) {
        ManaBar bar = ManaBar.INSTANCE;
        ManaBar.Placement p = bar.placement(screenWidth, screenHeight);
        double s = p.scale();
        ManaBarStyle style = bar.effectiveStyle();
        return switch (style) {
            case MIKI -> new Reference(p.x() + p.width() * s / 2, p.y() + p.height() * s / 2, 0.5, 0.5, s);
            case MIKI_DIAMOND -> new Reference(preferredDiamondX(bar, p, screenWidth, screenHeight),
                    p.y() + p.height() * s / 2, 0.5, 0.5, s);
            case MIKI_BAND -> {
                ManaShapes.Shape shape = bar.shapeFor(style);
                boolean right = bar.getAnchor().isMikiRight();
                double tipX = p.x() + shape.textX * s;
                // one gap beyond the band's tip, growing away from it
                yield new Reference(tipX + (right ? TEXT_GAP : -TEXT_GAP) * s,
                        p.y() + shape.textY * s, right ? 0.0 : 1.0, 0.5, s);
            }
            default -> new Reference(p.x() + p.width() * s / 2, p.y() - TEXT_GAP * s, 0.5, 1.0, s);
        };
    }

    /** Preferred horizontal centre of the text in the diamond: when docked at the MIKI diamond, the
     *  middle of the span between the diamond's inner edge and the MIKI frame; otherwise the bar centre. */
    private static double preferredDiamondX(ManaBar bar, ManaBar.Placement p, int screenWidth, int screenHeight) {
        double s = p.scale();
        double centerX = p.x() + p.width() * s / 2;
        if (!bar.atMikiDiamond()) {
            return centerX;
        }
        // computed at the docked position, the bar's offset is added back at the end
        double shapeX = centerX - bar.getOffsetX();
        double shapeY = p.y() + p.height() * s / 2 - bar.getOffsetY();
        double inR = DIAMOND_INSIDE_RADIUS * s;
        double frameScale = MikiCompat.scale(screenWidth);
        boolean right = bar.getAnchor().isMikiRight();
        // The same frame as in mikiFrame. Integer division: an odd width of 427 gives 213.
        double frameX = screenWidth / 2 + (right ? 1 : -1) * MikiCompat.FRAME_CENTER_X * frameScale;
        double frameY = screenHeight + MikiCompat.FRAME_CENTER_Y * frameScale;
        double frameRadius = MikiCompat.FRAME_RADIUS * frameScale;
        // The L1 clearance radius minus the vertical distance to the frame centre gives the
        // horizontal clearance at this height. Example: with frameScale 1 and the diamond 5 px
        // from frameY, the standoff is 25 px.
        double tipStandoff = frameRadius - Math.abs(shapeY - frameY);
        double preferred;
        if (right) {
            double contentLeft = Math.max(shapeX - inR, frameX + (tipStandoff));
            preferred = (contentLeft + (shapeX + inR)) / 2;
        } else {
            double contentRight = Math.min(shapeX + inR, frameX - (tipStandoff));
            preferred = ((shapeX - inR) + contentRight) / 2;
        }
        return preferred + bar.getOffsetX();
    }

    /** Automatic placement: text size follows the bar's placement. */
    @Nullable
    private Layout autoLayout(TextMode mode, boolean pixelFont, boolean hollow, int screenWidth, int screenHeight, double mana, double max) {
        ManaBar bar = ManaBar.INSTANCE;
        ManaBar.Placement p = bar.placement(screenWidth, screenHeight);
        double s = p.scale();
        ManaBarStyle style = bar.effectiveStyle();
        // the configured mode first; if it does not fit, the shorter current-only text
        TextMode[] modes = (mode == TextMode.CURRENT)
                ? new TextMode[] { mode }
                : new TextMode[] { mode, TextMode.CURRENT };
        List<Candidate> cands = candidates(pixelFont, style, p.textScale());
        switch (style) {
            case MIKI_DIAMOND -> {
                Layout diamond = diamondLayout(modes, pixelFont, cands, hollow, bar, p, screenWidth, screenHeight, mana, max);
                // The vanilla path also tries the pixel-font candidates, since those include SMALL
                // sizes.
                if (diamond == null && !pixelFont) {
                    // vanilla glyphs do not fit the diamond: fall back to the pixel font
                    diamond = diamondLayout(modes, true, candidates(true, style, p.textScale()), hollow, bar, p, screenWidth, screenHeight, mana, max);
                }
                return diamond;
            }
            case MIKI -> {
                // the largest candidate that fits inside the bar, centred
                double boxW = p.width() * s;
                double boxH = p.height() * s;
                for (TextMode m : modes) {
                    String text = text(m, mana, max);
                    for (Candidate c : cands) {
                        Metrics met = metrics(text, pixelFont, c.size(), hollow);
                        double w = met.boxWidth() * c.scale();
                        double h = met.boxHeight() * c.scale();
                        // The width keeps one bar pixel free on each side; the height only has to
                        // fit, with a rounding tolerance.
                        if (h <= boxH + 1e-6 && w <= boxW - 2 * s) {
                            return layoutAt(text, pixelFont, c,
                                    p.x() + (boxW - w) / 2,
                                    p.y() + (boxH - h) / 2, hollow);
                        }
                    }
                }
                return null;
            }
            default -> {
                // largest candidate at the reference; thick THIN bars step down until the text
                // is no taller than the bar, keeping the last level if none fits
                String text = text(mode, mana, max);
                // Never empty here: styles that reach this branch are neither MIKI nor
                // MIKI_DIAMOND, so the pixel list starts with LARGE at top, and the vanilla list
                // always has one entry.
                Candidate c = cands.get(0);
                // The loop breaks at the first level that fits. If none fits, c ends as the last,
                // smallest level.
                if (style == ManaBarStyle.THIN && p.thickness() > 1.0) {
                    double barH = p.height() * s;
                    for (Candidate tc : thinLevelCandidates(pixelFont, p)) {
                        c = tc;
                        if (metrics(text, pixelFont, tc.size(), hollow).boxHeight() * tc.scale() <= barH + 1e-6) {
                            break;
                        }
                    }
                }
                Metrics met = metrics(text, pixelFont, c.size(), hollow);
                Reference ref = reference(screenWidth, screenHeight);
                double x = ref.x() - ref.alignX() * met.boxWidth() * c.scale();
                double y = ref.y() - ref.alignY() * met.boxHeight() * c.scale();
                return layoutAt(text, pixelFont, c, x, y, hollow);
            }
        }
    }

    /** Diamond fit: per mode, the first candidate that fits at the docked position is placed at the
     *  actual position; if it fails there, the next mode is tried. */
    @Nullable
    private static Layout diamondLayout(
            TextMode[] modes, boolean pixelFont, List<Candidate> cands, boolean hollow,
            ManaBar bar, ManaBar.Placement p, int screenWidth, int screenHeight, double mana, double max) {
        for (TextMode m : modes) {
            String text = text(m, mana, max);
            for (Candidate c : cands) {
                if (fitInDiamond(text, pixelFont, c, hollow, bar, p, screenWidth, screenHeight, false) == null) {
                    continue;
                }
                Layout layout = fitInDiamond(text, pixelFont, c, hollow, bar, p, screenWidth, screenHeight, true);
                if (layout != null) {
                    return layout;
                }
                // Smaller candidates of this mode are not tried at the actual position; the next,
                // shorter mode is tried instead.
                break;
            }
        }
        return null;
    }

    /** Scans the x positions in the diamond and returns the fitting one closest to the preferred
     *  centre; {@code null} if none fits. Without {@code moved}, the bar's offset is removed first. */
    @Nullable
    private static Layout fitInDiamond(
            String text, boolean pixelFont, Candidate c, boolean hollow,
            ManaBar bar, ManaBar.Placement p, int screenWidth, int screenHeight, boolean moved) {
        Metrics m = metrics(text, pixelFont, c.size(), hollow);
        double k = c.scale();
        double boxW = m.boxWidth() * k;
        double boxH = m.boxHeight() * k;
        double pad = m.pad() * k;
        double glyphW = m.glyphWidth() * k;
        double glyphH = m.glyphHeight() * k;
        double s = p.scale();
        double changeShiftX = bar.atMikiDiamond() && !moved ? bar.getOffsetX() : 0.0;
        double changeShiftY = bar.atMikiDiamond() && !moved ? bar.getOffsetY() : 0.0;
        double centerX = p.x() + p.width() * s / 2 - changeShiftX;
        double centerY = p.y() + p.height() * s / 2 - changeShiftY;
        double inside = DIAMOND_INSIDE_RADIUS * s;
        double outline = DIAMOND_OUTLINE_RADIUS * s;
        double[] frame = bar.atMikiDiamond() ? mikiFrame(bar, screenWidth, screenHeight) : null;
        double holeCenterX = preferredDiamondX(bar, p, screenWidth, screenHeight) - changeShiftX;
        double step = 1.0 / guiScale();
        double bestX = Double.NaN;
        double bestDistance = Double.MAX_VALUE;
        // y is fixed: the glyphs are centred vertically on the grid, and the box starts one inset
        // above them. Only x is scanned.
        double cutoutY = snap(centerY - glyphH / 2.0) - pad;
        // The scan covers every x where the box could still touch the outline radius, in steps of
        // one framebuffer pixel.
        double startX = snap(centerX - DIAMOND_OUTLINE_RADIUS * s - boxW);
        for (double x = startX; x <= centerX + DIAMOND_OUTLINE_RADIUS * s; x += step) {
            if (fits(x, cutoutY, boxW, boxH, pad, glyphW, glyphH, centerX, centerY, inside, outline, frame)) {
                // The distance is measured from the glyph centre, not the box centre, so the
                // outline inset does not shift the text.
                double distance = Math.abs(x + pad + glyphW / 2.0 - holeCenterX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestX = x;
                }
            }
        }
        return Double.isNaN(bestX) ? null : layoutAt(text, pixelFont, c, bestX, cutoutY, hollow);
    }

    /** The MIKI frame: centre x, centre y and the L1 clearance radius. */
    private static double[] mikiFrame(ManaBar bar, int screenWidth, int screenHeight) {
        double frameScale = MikiCompat.scale(screenWidth);
        return new double[] {
                screenWidth / 2 + (bar.getAnchor().isMikiRight() ? 1 : -1) * MikiCompat.FRAME_CENTER_X * frameScale,
                screenHeight + MikiCompat.FRAME_CENTER_Y * frameScale, MikiCompat.FRAME_RADIUS * frameScale };
    }

    /** Fit condition: glyphs inside the inner radius, the box inside the outline radius, and the box
     *  clear of the MIKI frame if one is given. */
    private static boolean fits(double x, double y, double boxW, double boxH, double pad,
            double glyphW, double glyphH, double centerX, double centerY, double inside, double outline,
            @Nullable double[] frame) {
        double glyphLeft = x + pad;
        double glyphTop = y + pad;
        if (maxDistance(glyphLeft, glyphLeft + glyphW, glyphTop, glyphTop + glyphH, centerX, centerY) > inside + 1e-6) {
            return false;
        }
        if (maxDistance(x, x + boxW, y, y + boxH, centerX, centerY) > outline + 1e-6) {
            return false;
        }
        return frame == null
                || minDistance(x, x + boxW, y, y + boxH, frame[0], frame[1]) >= frame[2] - 1e-6;
    }

    /** Maximum L1 distance of the box corners to a centre point. */
    private static double maxDistance(double left, double right, double top, double bottom, double centerX, double centerY) {
        // The larger horizontal plus the larger vertical offset is the L1 distance of the farthest
        // corner.
        return Math.max(Math.abs(left - centerX), Math.abs(right - centerX))
                + Math.max(Math.abs(top - centerY), Math.abs(bottom - centerY));
    }

    /** Minimum L1 distance of the box to a centre point (0 if the box contains it). */
    private static double minDistance(double left, double right, double top, double bottom, double centerX, double centerY) {
        // This is the L1 distance from the point to the nearest point of the box. It is 0 on
        // either axis where the point lies within the box's span.
        return Math.max(0, Math.max(left - centerX, centerX - right))
                + Math.max(0, Math.max(top - centerY, centerY - bottom));
    }

    // --- Rendering / interaction ---------------------------------------------------------

    /**
     * Draws the number. The alpha comes from {@link ManaTextFade}; the preview in the layout
     * screen shows it fully visible.
     */
    public void render(GuiGraphics g, double mana, double max, boolean preview) {
        if (!visible && !preview) {
            return;
        }
        float alpha = preview ? 1f : ManaTextFade.alpha();
        if (alpha < 0.02f) {
            return;
        }
        Layout layout = layout(g.guiWidth(), g.guiHeight(), mana, max);
        if (layout == null) {
            return;
        }
        boolean hollow = RunelessClientConfig.TEXT_OUTLINE.get();
        // Negative mana is drawn in the debt colour.
        int fill = withAlpha(mana < 0 ? DEBT_TEXT_COLOR : TEXT_COLOR, alpha);
        int shadow = withAlpha(hollow ? OUTLINE_COLOR : SHADOW_COLOR, alpha);
        float k = (float) layout.fontScale();

        g.pose().pushPose();
        g.pose().translate((float) layout.x(), (float) layout.y(), 0.0f);
        g.pose().scale(k, k, 1.0f);
        if (layout.pixelFont()) {
            PixelFont.draw(g, layout.text(), layout.size(), 0, 0, 1, fill, shadow, hollow);
        } else {
            Font font = Minecraft.getInstance().font;
            if (hollow) {
                // outline: the text drawn in the four directions, then the fill on top
                g.drawString(font, layout.text(), 0, 1, shadow, false);
                g.drawString(font, layout.text(), 2, 1, shadow, false);
                g.drawString(font, layout.text(), 1, 0, shadow, false);
                g.drawString(font, layout.text(), 1, 2, shadow, false);
                g.drawString(font, layout.text(), 1, 1, fill, false);
            } else {
                // The shadow lands one px right and down, inside the extra pixel metrics()
                // reserves.
                g.drawString(font, layout.text(), 0, 0, fill, true);
            }
        }
        if (preview && !visible) {
            // dark overlay marks hidden text in the preview
            g.fill(-1, -1, Mth.ceil(layout.width() / k) + 1, Mth.ceil(layout.height() / k) + 1, 0x90000000);
        }
        g.pose().popPose();
    }

    private static int withAlpha(int argb, float alpha) {
        int a = (int) (Mth.clamp(alpha, 0f, 1f) * 255f);
        // The colour's own alpha byte is replaced. Alpha 0.5 gives 127, so black becomes
        // 0x7F000000.
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Live mana/max values; without a player or without maximum mana, demo values. */
    private static double[] values() {
        LocalPlayer player = Minecraft.getInstance().player;
        double max = player != null ? ManaBar.maxMana(player) : 0;
        // The negated test also catches NaN, which would pass a plain max <= 0 check.
        if (!(max > 0)) {
            return new double[] { 14, 20 };
        }
        return new double[] { ClientManaState.getMana(), max };
    }

    /** Where the text would be rendered, based on live state. */
    @Nullable
    public Layout currentLayout(int screenWidth, int screenHeight) {
        double[] v = values();
        return layout(screenWidth, screenHeight, v[0], v[1]);
    }

    public boolean hitTest(double mouseX, double mouseY, int screenWidth, int screenHeight) {
        // Hidden text can still show in the preview, but it cannot be grabbed.
        if (!visible) {
            return false;
        }
        Layout layout = currentLayout(screenWidth, screenHeight);
        return layout != null && layout.contains(mouseX, mouseY);
    }

    // --- Manager (drag / snap / scale / reset) -------------------------------------------

    /** Starts manipulation: materialises the automatic scale into the manual value. */
    public void beginEdit(int screenWidth, int screenHeight) {
        if (isAuto()) {
            Layout layout = currentLayout(screenWidth, screenHeight);
            if (layout != null) {
                // If the auto scale is exactly 1.0, isAuto stays true until an offset changes.
                scale = (float) Mth.clamp(layout.fontScale(), MIN_SCALE, MAX_SCALE);
            }
        }
    }

    /** GUI pixels per bar pixel at the attached reference: the unit attached offsets are counted in. */
    public double barScale(int screenWidth, int screenHeight) {
        return reference(screenWidth, screenHeight).barScale();
    }

    /** Moves the box so its top-left corner sits at {@code (x, y)}: attached converts the corner into
     *  bar units relative to the reference, detached picks the nearest anchor. */
    public void moveTo(double x, double y, int screenWidth, int screenHeight) {
        Layout layout = currentLayout(screenWidth, screenHeight);
        if (layout == null) {
            return;
        }
        double boxWidth = layout.width();
        double boxHeight = layout.height();
        if (attached) {
            Reference ref = reference(screenWidth, screenHeight);
            // This inverts the attached formula in layout(). The corner is converted to bar units
            // and rounded, so drops snap to whole bar pixels.
            offsetX = (int) Math.round((x + ref.alignX() * boxWidth - ref.x()) / ref.barScale());
            offsetY = (int) Math.round((y + ref.alignY() * boxHeight - ref.y()) / ref.barScale());
            return;
        }
        // The corner is clamped on screen first. The nearest anchor is then chosen from the box
        // centre.
        int left = (int) Math.round(Mth.clamp(x, 0, Math.max(0, screenWidth - boxWidth)));
        int top = (int) Math.round(Mth.clamp(y, 0, Math.max(0, screenHeight - boxHeight)));
        anchor = HudAnchor.nearest(
                left + Mth.ceil(boxWidth) / 2, top + Mth.ceil(boxHeight) / 2,
                screenWidth, screenHeight);
        offsetX = anchor.offsetX(left, screenWidth, Mth.ceil(boxWidth));
        offsetY = anchor.offsetY(top, screenHeight, Mth.ceil(boxHeight));
    }

    /**
     * Switches between attached and detached mode, keeping the text at its current position.
     */
    public void setAttached(boolean nowAttached, int screenWidth, int screenHeight) {
        if (nowAttached == attached) {
            return;
        }
        // This must run before the layout is read, so the captured position uses the manual scale.
        // The layout is taken before attached flips, so its corner is in the old mode.
        beginEdit(screenWidth, screenHeight);
        Layout layout = currentLayout(screenWidth, screenHeight);
        attached = nowAttached;
        if (layout != null) {
            // same corner, other mode: moveTo converts into the now active coordinates
            moveTo(layout.x(), layout.y(), screenWidth, screenHeight);
        }
    }

    /** Adjusts the size by whole framebuffer pixels, so each step has the same effect in every GUI scale. */
    public void scaleStep(int direction, int screenWidth, int screenHeight) {
        beginEdit(screenWidth, screenHeight);
        double gs = guiScale();
        // Example at guiScale 2: scale 1.0 is 2 device px, and one step up gives 1.5. Size never
        // goes below one device pixel, then the scale is clamped to the scale range.
        long device = Math.max(1L, Math.round(snapScale(scale) * gs) + direction);
        scale = (float) Mth.clamp(device / gs, MIN_SCALE, MAX_SCALE);
    }

    // --- Accessors -----------------------------------------------------------------------

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAttached() {
        return attached;
    }

    public HudAnchor getAnchor() {
        return anchor;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }
}
