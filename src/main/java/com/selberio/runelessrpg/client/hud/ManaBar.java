package com.selberio.runelessrpg.client.hud;

import com.selberio.runelessrpg.attribute.RunelessAttributes;
import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.util.ExternalManaDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/**
 * The mana bar HUD element. Its anchor, offset, scale and visibility are held here;
 * the style, colors and related options live in the client config
 * ({@link com.selberio.runelessrpg.client.config.RunelessClientConfig}).
 */
public final class ManaBar {

    /**
     * The single shared instance; the layout fields below are the one copy the editor and renderer
     * both read and change.
     */
    public static final ManaBar INSTANCE = new ManaBar();

    public static final float MIN_SCALE = 0.25f;
    public static final float MAX_SCALE = 4.0f;
    /** Upper bound on the thickness multiplier of a bar docked at a Miki level slot. */
    public static final float MAX_LEVEL_SCALE = 2.5f;
    /** Default position — the right side of Miki's diamond. */
    public static final HudAnchor DEFAULT_ANCHOR = HudAnchor.MIKI_RIGHT;

    private HudAnchor anchor = DEFAULT_ANCHOR;
    private int offsetX;
    private int offsetY;
    private float scale = 1f;
    /**
     * Offsets are relative to the anchor; scale stays within MIN_SCALE..MAX_SCALE because every
     * write after construction goes through setScale.
     */
    private boolean visible = true;

    // Client-side fill smoothing.
    private double animFrom = Double.NaN;
    /**
     * NaN means no value seen yet, so the first call shows the mana at once instead of gliding
     * from zero.
     */
    private double animTarget = Double.NaN;
    private long animStart;
    /**
     * The value returned last frame; a new glide starts here, so a change mid-glide carries on
     * from what is on screen without a jump.
     */
    private double lastShown;
    /** A drop within this many pixels of the current Miki dock keeps that dock. */
    public static final int MIKI_KEEP_DISTANCE = 48;
    /** A drop within this many pixels of any Miki dock snaps straight to it. */
    private static final int MIKI_SNAP_DISTANCE = 4;
    /** Duration of the fill glide towards a new mana value (visual only). */
    private static final long FILL_GLIDE_NANOS = 100_000_000L;
    /**
     * Pixels kept between a docked or shape bar and the screen edge.
     */
    private static final int EDGE_MARGIN = 2;

    // Natural sizes of the bar styles.
    private static final int THIN_WIDTH = 182;
    private static final int THIN_HEIGHT = 5;
    private static final int MIKI_WIDTH = 86;
    private static final int MIKI_HEIGHT = 10;
    private static final int VERTICAL_WIDTH = 7;
    private static final int VERTICAL_HEIGHT = 62;

    private static final int BORDER = 0xFF000000;
    private static final int EMPTY = 0xFF1B1D26;

    private ManaBar() {}

    /** Applies a full set of placement values at once. */
    public void applyLayout(HudAnchor anchor, int offsetX, int offsetY, float scale, boolean visible) {
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Routed through setScale so an out-of-range scale is clamped, unlike the other values.
        setScale(scale);
        this.visible = visible;
    }

    public void resetLayout() {
        applyLayout(DEFAULT_ANCHOR, 0, 0, 1f, true);
    }

    /**
     * The style actually drawn. AUTO resolves to the Miki diamond when Miki's HUD is
     * loaded, else the thin bar; MIKI_BAND falls back to the plain Miki bar when not
     * seated at the diamond.
     */
    public ManaBarStyle effectiveStyle() {
        ManaBarStyle s = RunelessClientConfig.STYLE.get();
        if (s == ManaBarStyle.AUTO) {
            // AUTO tests only whether Miki is loaded, not active; an unseated diamond then takes
            // the generic placement with its 44×44 natural box.
            return MikiCompat.isLoaded() ? ManaBarStyle.MIKI_DIAMOND : ManaBarStyle.THIN;
        }
        // Only the band falls back; MIKI_DIAMOND is kept even away from Miki's diamond.
        if (s == ManaBarStyle.MIKI_BAND && !atMikiDiamond()) {
            return ManaBarStyle.MIKI;
        }
        return s;
    }

    /** Seated at a Miki side anchor while Miki's HUD is active. */
    boolean atMikiDiamond() {
        return anchor.isMikiSide() && MikiCompat.isActive();
    }

    /** True when {@code style} is one of the shape (diamond/band) styles. */
    boolean isShape(ManaBarStyle style) {
        return style == ManaBarStyle.MIKI_DIAMOND || style == ManaBarStyle.MIKI_BAND;
    }

    /** The diamond style seated at Miki's diamond. */
    public boolean behindMikiDiamond() {
        return effectiveStyle() == ManaBarStyle.MIKI_DIAMOND
                && atMikiDiamond();
    }

    /**
     * Whether the bar draws behind Miki's HUD — either seated as the diamond
     * ({@link #behindMikiDiamond()}) or requested by
     * {@link RunelessClientConfig#DRAW_BEHIND_MIKI_HUD}.
     */
    public boolean drawsBehind() {
        return behindMikiDiamond() || RunelessClientConfig.DRAW_BEHIND_MIKI_HUD.get();
    }

    /** Whether the bar actually ends up under Miki's HUD: drawn behind, at a Miki anchor, with Miki active. */
    public boolean shapeUnderMikiHud() {
        return drawsBehind() && anchor.isMiki() && MikiCompat.isActive();
    }

    /** Builds the shape for {@code style} at the docked side and band config. */
    ManaShapes.Shape shapeFor(ManaBarStyle style) {
        // Non-Miki anchors use the right-hand orientation.
        boolean right = !anchor.isMiki() || anchor.isMikiRight();
        if (style == ManaBarStyle.MIKI_BAND) {
            return ManaShapes.band(RunelessClientConfig.BAND_WIDTH.get(),
                    RunelessClientConfig.BAND_GAP.get(), right);
        }
        return ManaShapes.diamond(right);
    }

    /** Unscaled width of a style's art. */
    private static int naturalWidth(ManaBarStyle style) {
        return switch (style) {
            case MIKI -> MIKI_WIDTH;
            case VERTICAL -> VERTICAL_WIDTH;
            case MIKI_DIAMOND -> ManaShapes.DIAMOND_SIZE;
            default -> THIN_WIDTH;
        };
    }

    /** Unscaled width of the bar; at a Miki level slot the thin and Miki bars span the slot, whose width differs per side. */
    private int widthFor(ManaBarStyle style) {
        // Same condition as atMikiLevel: only the thin and Miki bars at an active level slot take
        // the slot widths below.
        if ((style != ManaBarStyle.THIN && style != ManaBarStyle.MIKI)
                || !anchor.isMikiLevel() || !MikiCompat.isActive()) {
            // The thin bar at any Miki anchor spans the Miki bar's width.
            if (style == ManaBarStyle.THIN && anchor.isMiki()) {
                // The thin bar shrinks from 182 to the Miki bar's 86 at any Miki anchor.
                return MIKI_WIDTH;
            }
            return naturalWidth(style);
        }
        return anchor.isMikiRight() ? MikiCompat.LEVEL_BAR_LENGTH_RIGHT : MikiCompat.LEVEL_BAR_LENGTH_LEFT;
    }

    private static int naturalHeight(ManaBarStyle style) {
        return switch (style) {
            case MIKI -> MIKI_HEIGHT;
            case VERTICAL -> VERTICAL_HEIGHT;
            case MIKI_DIAMOND -> ManaShapes.DIAMOND_SIZE;
            default -> THIN_HEIGHT;
        };
    }

    /**
     * The effective on-screen multiplier: at a Miki anchor the slider is multiplied by
     * Miki's HUD scale, elsewhere the slider applies as configured.
     */
    public double effectiveScale(int screenWidth, int screenHeight) {
        if (anchor.isMiki()) {
            // Level anchors also take the side dock's scale here; the level slot's own scale is
            // used only by levelBarPlacement.
            return scale * MikiCompat.dock(anchor.isMikiRight(), screenWidth, screenHeight).scale();
        }
        return scale;
    }

    /**
     * Top-left corner of a bar of the given on-screen size docked at Miki anchor
     * {@code m}, vertically centered on the dock point. At a Miki side, a bar that
     * would run past the screen edge is centered on the diamond instead and lifted
     * above Miki's art. Without Miki, the bar is kept above the bottom edge.
     */
    private double[] dockedBase(HudAnchor m, double w, double h, int screenWidth, int screenHeight) {
        boolean right = m.isMikiRight();
        MikiCompat.Dock d = m.isMikiLevel()
                ? MikiCompat.levelDock(right, screenWidth, screenHeight)
                : MikiCompat.dock(right, screenWidth, screenHeight);
        // On the right the bar starts at the dock point; on the left it ends there.
        double x = right ? d.x() : d.x() - w;
        double y;
        if (d.miki() && m.isMikiSide()) {
            y = d.y() - h / 2;
            if (x + w > screenWidth - EDGE_MARGIN || x < EDGE_MARGIN) {
                // Math.max keeps the upper bound at least EDGE_MARGIN, so a bar wider than the
                // screen lands at EDGE_MARGIN instead of giving an inverted range.
                x = Mth.clamp(d.diamondX() - w / 2, EDGE_MARGIN,
                        Math.max(EDGE_MARGIN, screenWidth - EDGE_MARGIN - w));
                // One pixel of space above Miki's art.
                y = d.artTop() - h - 1;
            }
        } else if (d.miki()) {
            y = d.y() - h / 2;
        } else {
            // Without Miki only the bottom is limited; x is left as docked.
            y = Math.min(d.y() - h / 2, screenHeight - EDGE_MARGIN - h);
        }
        return new double[]{x, y};
    }

    /** Whether the thin or Miki bar is docked at a Miki level slot while Miki is active. */
    private boolean atMikiLevel(ManaBarStyle style) {
        return (style == ManaBarStyle.THIN || style == ManaBarStyle.MIKI)
                && anchor.isMikiLevel()
                && MikiCompat.isActive();
    }

    /**
     * Placement at a Miki level slot. The slot's own scale sizes the bar; the slider
     * only sets its thickness (capped at {@link #MAX_LEVEL_SCALE}, never below the
     * natural height), growing upwards from the slot's bottom edge.
     */
    private Placement levelBarPlacement(ManaBarStyle style, int screenWidth, int screenHeight) {
        boolean right = anchor.isMikiRight();
        MikiCompat.Dock d = MikiCompat.levelDock(right, screenWidth, screenHeight);
        double s = d.scale();
        int w = widthFor(style);
        int baseH = naturalHeight(style);
        // Example: the Miki bar (10 high) at slider 3 is capped at 2.5, giving 25; at slider 0.5
        // it stays 10. The thin bar (5) at 1.3 rounds 6.5 to 7.
        int h = Math.max(baseH, Math.round(baseH * Math.min(scale, MAX_LEVEL_SCALE)));
        // The bottom edge stays where a natural-height bar would end, so extra thickness grows
        // upwards.
        double bottom = d.y() + baseH * s / 2;
        double x = right ? d.x() : d.x() - w * s;
        double y = bottom - h * s;
        // For example 25 / 10 = 2.5; only the text is scaled by this, through textScale.
        double thickness = (double) h / baseH;
        return new Placement(Math.round(x) + offsetX, Math.round(y) + offsetY, s, w, h, thickness);
    }

    /** Screen placement of the bar for the current style and anchor. */
    Placement placement(int screenWidth, int screenHeight) {
        ManaBarStyle style = effectiveStyle();
        // Order matters: the seated shapes first, then the level slots, then the generic path.
        if (isShape(style) && atMikiDiamond()) {
            return mikiShapePlacement(style, screenWidth, screenHeight);
        }
        if (atMikiLevel(style)) {
            return levelBarPlacement(style, screenWidth, screenHeight);
        }

        double s = effectiveScale(screenWidth, screenHeight);
        int w = widthFor(style), h = naturalHeight(style);

        // Rounded up and at least one pixel, e.g. 182 at scale 0.25 is 45.5, giving 46.
        int renderedW = Math.max(1, Mth.ceil(w * s));
        int renderedH = Math.max(1, Mth.ceil(h * s));

        if (anchor.isMiki()) {
            double[] base = dockedBase(anchor, renderedW, renderedH, screenWidth, screenHeight);
            // Docked bars are not clamped, so a large offset can move them off screen.
            return new Placement(Math.round(base[0]) + offsetX,
                    Math.round(base[1]) + offsetY, s, w, h);
        }

        // Math.max keeps the range valid when the bar is wider than the screen; it then sits at 0.
        int x = Mth.clamp(anchor.resolveX(screenWidth, renderedW, offsetX), 0,
                Math.max(0, screenWidth - renderedW));
        int y = Mth.clamp(anchor.resolveY(screenHeight, renderedH, offsetY), 0,
                Math.max(0, screenHeight - renderedH));
        return new Placement(x, y, s, w, h);
    }

    /**
     * Placement for the shape styles beside Miki's diamond. Each shape has a fixed
     * reference point relative to the bottom center of the screen; {@code scale}
     * resizes the shape around that point, Miki's scale applies on top, and the
     * result is kept on screen.
     */
    private Placement mikiShapePlacement(ManaBarStyle style, int screenWidth, int screenHeight) {
        boolean right = anchor.isMikiRight();
        ManaShapes.Shape shape = shapeFor(style);
        double sign = right ? 1 : -1;
        double refX, refY;
        double originX, originY;
        if (style == ManaBarStyle.MIKI_DIAMOND) {
            // The diamond is centered on its reference point.
            refX = sign * MikiCompat.SIDE_DIAMOND_X;
            refY = MikiCompat.FRAME_CENTER_Y;
            originX = refX - shape.width() / 2.0;
            originY = refY - shape.height() / 2.0;
        } else {
            refX = sign * MikiCompat.FRAME_CENTER_X;
            refY = MikiCompat.FRAME_CENTER_Y;
            originX = shape.originX;
            originY = shape.originY;
        }

        double miki = MikiCompat.scale(screenWidth);
        double s = scale * miki;
        // The shape's top-left corner. The origin's distance from the reference point is scaled by
        // the slider, then everything by Miki's scale: an origin 10 px left of the point at slider
        // 2 and Miki scale 1 lands 20 px left.
        double left = screenWidth / 2 + (refX + (originX - refX) * scale) * miki + offsetX;
        double top = screenHeight + (refY + (originY - refY) * scale) * miki + offsetY;

        double w = shape.width() * s;
        double h = shape.height() * s;
        // Keep the shape on screen when it fits.
        if (w <= screenWidth - 2 * EDGE_MARGIN) left = Mth.clamp(left, EDGE_MARGIN, screenWidth - EDGE_MARGIN - w);
        if (h <= screenHeight - EDGE_MARGIN) top = Math.min(top, screenHeight - EDGE_MARGIN - h);
        // The scale is the combined slider × Miki value, paired with the unscaled shape size.
        return new Placement(left, top, s, shape.width(), shape.height());
    }

    /** A placed bar: screen origin, scale, unscaled size and text thickness factor. */
    record Placement(double x, double y, double scale, int width, int height,
                     double thickness) {
        /**
         * Without a thickness factor the text scales exactly with the bar.
         */
        Placement(double x, double y, double scale, int width, int height) {
            this(x, y, scale, width, height, 1);
        }

        double textScale() {
            return scale * thickness;
        }
    }

    private static Bounds toBounds(Placement p) {
        // Origin rounded, size rounded up and at least one pixel, as in placement.
        return new Bounds((int) Math.round(p.x()), (int) Math.round(p.y()),
                Math.max(1, Mth.ceil(p.width() * p.scale())),
                Math.max(1, Mth.ceil(p.height() * p.scale())));
    }

    /** On-screen bounding box of the bar at the given screen size. */
    public Bounds getBounds(int screenWidth, int screenHeight) {
        return toBounds(placement(screenWidth, screenHeight));
    }

    /**
     * The bar's frame in the editor. For the diamond seated at Miki's diamond this is
     * only the part not covered by Miki's diamond.
     */
    public Bounds getEditorBounds(int screenWidth, int screenHeight) {
        Placement p = placement(screenWidth, screenHeight);
        if (effectiveStyle() == ManaBarStyle.MIKI_DIAMOND && atMikiDiamond()) {
            return visibleHalfDiamond(p, screenWidth, screenHeight);
        }
        return toBounds(p);
    }

    /**
     * Whether the mouse is over the bar. Rectangular styles test their box; shape
     * styles test the cell under the cursor against the shape's mask.
     */
    public boolean hitTest(double mouseX, double mouseY, int screenWidth, int screenHeight) {
        ManaBarStyle style = effectiveStyle();
        Placement p = placement(screenWidth, screenHeight);
        if (!isShape(style)) {
            return toBounds(p).contains(mouseX, mouseY);
        }
        // Screen point mapped to an unscaled shape cell; floor makes points left of or above the
        // origin negative.
        int lx = Mth.floor((mouseX - p.x()) / p.scale());
        int ly = Mth.floor((mouseY - p.y()) / p.scale());
        if (!shapeFor(style).contains(lx, ly)) {
            return false;
        }
        // The seated diamond also excludes the area covered by Miki's own diamond.
        if (style == ManaBarStyle.MIKI_DIAMOND) {
            // Miki's diamond is excluded only while the bar is seated there.
            return !atMikiDiamond() || !underMikiDiamond(mouseX, mouseY, screenWidth, screenHeight);
        }
        return true;
    }

    /** Whether a screen point lies within Miki's own diamond (a Manhattan-distance test around its center). */
    private boolean underMikiDiamond(double x, double y, int screenWidth, int screenHeight) {
        double mikiScale = MikiCompat.scale(screenWidth);
        double sign = anchor.isMikiRight() ? 1 : -1;
        // The same reference point as the band in mikiShapePlacement.
        double frameX = screenWidth / 2 + sign * MikiCompat.FRAME_CENTER_X * mikiScale;
        double frameY = screenHeight + MikiCompat.FRAME_CENTER_Y * mikiScale;
        // At Miki scale 1 a point 20 px right and 10 px above the center has distance 30 and still
        // counts as inside.
        return Math.abs(x - frameX) + Math.abs(y - frameY) <= MikiCompat.FRAME_RADIUS * mikiScale;
    }

    /**
     * Bounds of the diamond cells that are not covered by Miki's diamond
     * ({@link #underMikiDiamond}); the full box if no cell remains.
     */
    private Bounds visibleHalfDiamond(Placement p, int screenWidth, int screenHeight) {
        ManaShapes.Shape shape = shapeFor(ManaBarStyle.MIKI_DIAMOND);
        // Sentinels; if no cell qualifies, minX stays above maxX.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int ly = 0; ly < shape.height(); ly++) {
            for (int lx = 0; lx < shape.width(); lx++) {
                // Each cell is judged at its center.
                double cx = p.x() + (lx + 0.5) * p.scale();
                double cy = p.y() + (ly + 0.5) * p.scale();
                if (shape.contains(lx, ly) && !underMikiDiamond(cx, cy, screenWidth, screenHeight)) {
                    minX = Math.min(minX, p.x() + lx * p.scale());
                    minY = Math.min(minY, p.y() + ly * p.scale());
                    maxX = Math.max(maxX, p.x() + (lx + 1) * p.scale());
                    maxY = Math.max(maxY, p.y() + (ly + 1) * p.scale());
                }
            }
        }
        if (minX > maxX) {
            return toBounds(p);
        }
        // Rounded outwards so every visible cell is inside the box.
        return new Bounds(Mth.floor(minX), Mth.floor(minY),
                Mth.ceil(maxX) - Mth.floor(minX), Mth.ceil(maxY) - Mth.floor(minY));
    }

    /**
     * Moves the top-left corner to screen coordinates {@code (x, y)}. A drop within
     * {@link #MIKI_KEEP_DISTANCE} of the current Miki dock keeps it with the new
     * offset; a drop within {@link #MIKI_SNAP_DISTANCE} of any Miki dock snaps to it.
     * Otherwise the bar is clamped on screen and anchored to the nearest anchor.
     */
    public void moveTo(int x, int y, int screenWidth, int screenHeight) {
        HudAnchor prevAnchor = anchor;

        // The current anchor is tried first, so it wins near its own dock.
        HudAnchor[] candidates = {prevAnchor, HudAnchor.MIKI_RIGHT, HudAnchor.MIKI_LEFT,
                HudAnchor.MIKI_LEVEL_RIGHT, HudAnchor.MIKI_LEVEL_LEFT};
        for (HudAnchor m : candidates) {
            if (!m.isMiki()) {
                continue;
            }
            anchor = m;
            // With zero offsets the bounds give the dock's own corner, so bx and by are the offset
            // that puts the corner at (x, y).
            offsetX = 0;
            offsetY = 0;
            Bounds base = getBounds(screenWidth, screenHeight);
            int bx = x - base.x();
            int by = y - base.y();
            // Keeping measures the larger axis distance (up to 48); snapping needs both axes
            // within 4.
            boolean keep = m == prevAnchor && Math.max(Math.abs(bx), Math.abs(by)) <= MIKI_KEEP_DISTANCE;
            boolean snap = Math.abs(bx) <= MIKI_SNAP_DISTANCE && Math.abs(by) <= MIKI_SNAP_DISTANCE;
            if (keep || snap) {
                boolean changed = m != prevAnchor;
                // Snapping to a different dock drops the offset so the bar sits exactly on it.
                offsetX = changed ? 0 : bx;
                offsetY = changed ? 0 : by;
                return;
            }
        }

        // Not near any Miki dock — free placement, clamped to the screen, nearest anchor.
        // The size is measured at a screen anchor: at a Miki dock a bar can have another size (THIN is 86 wide there).
        anchor = HudAnchor.TOP_LEFT;
        offsetX = 0;
        offsetY = 0;
        Bounds size = getBounds(screenWidth, screenHeight);
        int w = size.width();
        int h = size.height();
        x = Mth.clamp(x, 0, Math.max(0, screenWidth - w));
        y = Mth.clamp(y, 0, Math.max(0, screenHeight - h));
        // The nearest anchor is chosen by the bar's center after clamping.
        anchor = HudAnchor.nearest(x + w / 2, y + h / 2, screenWidth, screenHeight);
        offsetX = anchor.offsetX(x, screenWidth, w);
        offsetY = anchor.offsetY(y, screenHeight, h);
    }

    /**
     * Whether the bar may render at all: a player in game with the GUI shown, not
     * hidden by the spectator/creative options, and with positive maximum mana.
     */
    public boolean canRender() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui || mc.gameMode == null) {
            return false;
        }
        if (player.isSpectator() && RunelessClientConfig.HIDE_IN_SPECTATOR.get()) {
            return false;
        }
        if (player.getAbilities().instabuild && RunelessClientConfig.HIDE_IN_CREATIVE.get()) {
            return false;
        }
        // A zero or negative maximum hides the bar entirely.
        return maxMana(player) > 0;
    }

    /**
     * Whether anything renders this frame: no external mana display is active, the
     * bar {@link #canRender can render}, and either the bar or the mana text is visible.
     */
    public boolean shouldRender() {
        // A hidden bar still lets the text render when the text is visible.
        return !ExternalManaDisplay.isActive()
                && canRender()
                && (visible || ManaText.INSTANCE.isVisible());
    }

    /**
     * Renders the element for the given {@link Pass}: SHAPE draws only the bar, TEXT
     * only the mana text, ALL both.
     */
    public void render(GuiGraphics graphics, Pass pass) {
        LocalPlayer player = Minecraft.getInstance().player;
        double mana = ClientManaState.getMana();
        double max = maxMana(player);
        // Text-only passes and a hidden bar skip the bar but not the text.
        if (pass != Pass.TEXT && visible) {
            draw(graphics, mana, max, false);
        }
        if (pass != Pass.SHAPE) {
            ManaText.INSTANCE.render(graphics, mana, max, false);
        }
    }

    /**
     * Draws the element for the editor. Without a usable maximum it shows sample
     * values; a hidden bar is drawn dimmed.
     */
    public void renderPreview(GuiGraphics graphics) {
        LocalPlayer player = Minecraft.getInstance().player;
        double max = player != null ? maxMana(player) : 0;
        double mana = ClientManaState.getMana();
        // Sample values give a part-filled bar in the editor when there is no player or usable
        // maximum.
        if (max <= 0) { mana = 14; max = 20; }
        // A visible bar that renders under Miki's HUD is left to the live render.
        if (!visible || !shapeUnderMikiHud() || !canRender()) {
            draw(graphics, mana, max, !visible);
        }
        ManaText.INSTANCE.render(graphics, mana, max, true);
    }

    /** Maximum mana: the synced storage maximum if known, else the player's max-mana attribute, else 0. */
    public static double maxMana(LocalPlayer player) {
        double storageMax = ClientManaState.getStorageMax();
        // NaN means no storage maximum has been synced.
        if (!Double.isNaN(storageMax)) {
            return storageMax;
        }
        // A missing attribute gives 0, which canRender treats as hidden.
        return player.getAttributes().hasAttribute(RunelessAttributes.MAX_MANA)
                ? player.getAttributeValue(RunelessAttributes.MAX_MANA) : 0;
    }

    /** Fill value eased towards {@code mana}; restarts the glide on a change. */
    public double shownMana(double mana) {
        long now = System.nanoTime();
        if (Double.isNaN(animTarget)) {
            animFrom = mana;
            animTarget = mana;
            animStart = now;
        } else if (mana != animTarget) {
            animFrom = lastShown;
            animTarget = mana;
            animStart = now;
        }
        // Progress over 100 ms, capped at 1: halfway through a glide from 10 to 20 shows 15.
        double t = Math.min(1.0, (now - animStart) / (double) FILL_GLIDE_NANOS);
        lastShown = animFrom + (animTarget - animFrom) * t;
        return lastShown;
    }

    private void draw(GuiGraphics graphics, double mana, double max, boolean dimmed) {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();

        ManaBarStyle style = effectiveStyle();
        Placement p = placement(screenWidth, screenHeight);
        float drawScale = (float) p.scale();
        int w = p.width(), h = p.height(); // natural art size (at 1x)

        double shown = shownMana(mana);
        // Fill and debt are never both nonzero: negative mana clamps fill to 0, and debt is 0
        // unless mana is negative. For example -5 of 20 gives debt 0.25 and fill 0.
        double fill = max > 0 ? Mth.clamp(shown / max, 0, 1) : 0;
        // Negative mana is drawn as a debt band in its own color.
        double debt = max > 0 && shown < 0 ? Mth.clamp(-shown / max, 0, 1) : 0;

        int fillColor = RunelessClientConfig.color(RunelessClientConfig.FILL_COLOR, 0xFF3A7BFF);
        int debtColor = RunelessClientConfig.color(RunelessClientConfig.DEBT_COLOR, 0xFFB02020);
        float flash = ManaFlash.intensity();
        int flashColor = RunelessClientConfig.color(RunelessClientConfig.FLASH_COLOR, 0xFFFF3030);

        // Shape styles and the Miki bar draw through ManaShapes; thin/vertical draw their own rectangles.
        ManaShapes.Shape shape = isShape(style) ? shapeFor(style)
                : (style == ManaBarStyle.MIKI ? ManaShapes.bar(w, h) : null);
        boolean animated = RunelessClientConfig.ANIMATED_FILL.get();

        graphics.pose().pushPose();
        // After translate and scale, everything below draws in unscaled art coordinates with the
        // bar's top-left at 0,0.
        graphics.pose().translate((float) p.x(), (float) p.y(), 0.0f);
        graphics.pose().scale(drawScale, drawScale, 1.0f);
        if (shape != null) {
            ManaShapes.draw(graphics, shape, fill, debt, fillColor, debtColor, animated);
        } else if (style == ManaBarStyle.VERTICAL) {
            drawVertical(graphics, w, h, fill, debt, fillColor, debtColor);
        } else {
            drawThin(graphics, w, h, fill, debt, fillColor, debtColor);
        }

        // Insufficient-mana flash: a tint (plus an outline for rectangular styles) scaled by the pulse.
        if (flash > 0f) {
            if (isShape(style)) {
                ManaShapes.overlay(graphics, shape, withAlpha(flashColor, 0.75f * flash));
            } else {
                graphics.fill(0, 0, w, h, withAlpha(flashColor, 0.7f * flash));
                // The outline sits one pixel outside the art.
                graphics.renderOutline(-1, -1, w + 2, h + 2,
                        withAlpha(flashColor, flash));
            }
        }

        // Semi-transparent black overlay that dims a hidden bar in the preview.
        if (dimmed) {
            if (isShape(style)) {
                ManaShapes.overlay(graphics, shape, 0x90000000);
            } else {
                graphics.fill(-1, -1, w + 1, h + 1, 0x90000000);
            }
        }

        // Must pair with the pushPose above, or later HUD drawing inherits this transform.
        graphics.pose().popPose();
    }

    /** Thin bar: a black-bordered track, the fill (brighter top row) from the left, and
     *  the debt band from the left. */
    private static void drawThin(GuiGraphics g, int w, int h, double fill, double debt, int fillColor, int debtColor) {
        g.fill(0, 0, w, h, BORDER);
        g.fill(1, 1, w - 1, h - 1, EMPTY);

        int inner = w - 2;
        // Example: width 182 leaves an inner 180; fill 0.5 gives 90 px.
        int filled = (int) Math.round(inner * fill);
        if (filled > 0) {
            g.fill(1, 1, 1 + filled, h - 1, fillColor);
            // The highlight covers only the top inner row.
            g.fill(1, 1, 1 + filled, 2, lighter(fillColor, 0.35f));
        }

        int debtLen = (int) Math.round(inner * debt);
        if (debtLen > 0) {
            g.fill(1, 1, 1 + debtLen, h - 1, debtColor);
        }
    }

    /** Vertical column: the fill (brighter left column) and the debt band both grow from the bottom up. */
    private static void drawVertical(GuiGraphics g, int w, int h, double fill, double debt, int fillColor, int debtColor) {
        g.fill(0, 0, w, h, BORDER);
        g.fill(1, 1, w - 1, h - 1, EMPTY);

        // Height 62 leaves an inner 60; fill 0.25 gives 15 px, rising from the bottom border.
        int inner = h - 2;
        int filled = (int) Math.round(inner * fill);
        if (filled > 0) {
            g.fill(1, h - 1 - filled, w - 1, h - 1, fillColor);
            g.fill(1, h - 1 - filled, 2, h - 1, lighter(fillColor, 0.35f));
        }

        int debtLen = (int) Math.round(inner * debt);
        if (debtLen > 0) {
            g.fill(1, h - 1 - debtLen, w - 1, h - 1, debtColor);
        }
    }

    private static int withAlpha(int color, float alpha) {
        // The color's own alpha is replaced; 0.75 gives 191.
        int a = (int) (Mth.clamp(alpha, 0f, 1f) * 255);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static int lighter(int color, float amount) {
        // Blends 35% of the way towards opaque white.
        return FastColor.ARGB32.lerp(amount, color, 0xFFFFFFFF);
    }

    @SuppressWarnings("unused")
    private static int darker(int color, float amount) {
        return FastColor.ARGB32.lerp(amount, color, 0xFF000000);
    }

    public HudAnchor getAnchor() { return anchor; }
    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = Mth.clamp(scale, MIN_SCALE, MAX_SCALE); }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    /** An on-screen rectangle in whole pixels. */
    public record Bounds(int x, int y, int width, int height) {
        public boolean contains(double mouseX, double mouseY) {
            // The right and bottom edges are exclusive.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /** Which parts of the element {@link #render} draws: both, only the bar, or only the text. */
    public enum Pass { ALL, SHAPE, TEXT }
}
