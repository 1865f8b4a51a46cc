package com.selberio.runelessrpg.client.hud;

import com.selberio.runelessrpg.RunelessRPG;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/**
 * Pixel shapes for the mana HUD: the diamond, the bar and the bands beside the diamond.
 * <p>
 * Every shape is an integer pixel grid of typed pixels. Rim pixels take fixed palette colours;
 * {@link #INSIDE} pixels take a textured fill that is filled up to a share of the shape and
 * shaded along the field's border. Each shape is painted into its own dynamic texture and blitted.
 */
public final class ManaShapes {

    /** Side length of the diamond in pixels. */
    public static final int DIAMOND_SIZE = 44;

    // --- Pixel kinds: 1 = outline, 2 = copper, 3 = highlight, 4 = shadow, 5 = frame,
    //     6 = inside field; on the bar: 7 = outline, 8 = highlight, 9 = mid, 10 = shadow. ---
    static final byte EMPTY = 0;
    /**
     * Kind values index PALETTE, so their order and the palette's order must match.
     */
    static final byte OUTLINE = 1;
    static final byte COPPER = 2;
    static final byte COPPER_LIGHT = 3;
    static final byte COPPER_SHADOW = 4;
    static final byte FRAME = 5;
    static final byte INSIDE = 6;
    static final byte BAR_OUTER = 7;
    static final byte BAR_LIGHT = 8;
    static final byte BAR_MID = 9;
    static final byte BAR_DARK = 10;

    /**
     * Indexed by kind. The EMPTY and INSIDE entries are never read by draw, because those pixels
     * get transparency or the fill instead.
     */
    private static final int[] PALETTE = {
            0x00000000, // EMPTY
            0xFF5E315B, // OUTLINE
            0xFFBA6156, // COPPER
            0xFFF2A65E, // COPPER_LIGHT
            0xFF8C3F5D, // COPPER_SHADOW
            0xFF10141F, // FRAME
            0xFF0E1619, // INSIDE
            0xFF140F0E, // BAR_OUTER
            0xFFC88A6A, // BAR_LIGHT
            0xFF9A5B48, // BAR_MID
            0xFF5E3127, // BAR_DARK
    };

    /** Edge class of an {@link #INSIDE} pixel, used to shade the field's border. */
    private static final byte EDGE_NONE = 0;
    private static final byte EDGE_LIGHT = 1;
    private static final byte EDGE_DARK = 2;
    private static final byte EDGE_NEUTRAL = 3;
    /** Field pixels directly beside a border pixel. */
    private static final byte EDGE_SECOND = 4;

    private static final int BAND_REACH = 22;

    // --- Fill texture. ---
    private static final ResourceLocation FILL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "runelessrpg", "textures/gui/mana_fill.png");
    /** Side of the tiled fill texture; a power of two, so coordinates wrap with {@code & (TEXTURE_SIZE - 1)}. */
    private static final int TEXTURE_SIZE = 32;
    // Drift rates of the two fill layers and the contrast of their blend.
    private static final double LAYER_A_X = 0.45;
    private static final double LAYER_A_Y = 0.35;
    private static final double LAYER_B_X = 0.30;
    private static final double LAYER_B_Y = 0.50;
    private static final float MIX_CONTRAST = 1.4f;
    /** Amplitude of the brightness ripple along the diagonal. */
    private static final float SHIMMER = 0.03f;

    // --- Shape and canvas caches. ---
    private static Shape diamondRight;
    private static Shape diamondLeft;
    private static final Map<Integer, Shape> BANDS = new HashMap<>();
    private static final Map<Integer, Shape> BARS = new HashMap<>();
    /**
     * Keyed by identity, so each cached Shape object owns exactly one texture.
     */
    private static final Map<Shape, Canvas> CANVASES = new IdentityHashMap<>();
    private static float[] fillTexture;
    /**
     * This pivot for the contrast boost applies until the fill texture has loaded.
     */
    private static float textureMean = 0.5f;
    /**
     * Numbers each registered texture so every canvas gets its own location.
     */
    private static int canvasCount;

    private ManaShapes() {
    }

    /** A dynamic texture together with the location under which it is registered. */
    private record Canvas(DynamicTexture texture, ResourceLocation location) {
    }

    public static final class Shape {
        final int width;
        final int height;
        /** {@code height * width}; {@link #EMPTY} outside the shape. */
        final byte[] kinds;
        /** Per-pixel edge class (EDGE_*) of the field pixels. */
        final byte[] edges;
        /** Leftmost and rightmost non-empty x per row; empty rows hold {@code rowMax < rowMin}. */
        final int[] rowMin;
        final int[] rowMax;
        /** Fill direction: {@code true} left to right (bar), {@code false} bottom to top (diamond, band). */
        final boolean horizontalFill;
        // Span of the field pixels along the fill direction, so that filling follows the
        // drawn area exactly and switches off when empty.
        final int insideMin;
        final int insideMax;
        // Offset of the shape's origin relative to the screen coordinate.
        public final double originX;
        public final double originY;
        // Position of the text relative to the shape.
        public final double textX;
        public final double textY;

        Shape(int width, int height, byte[] kinds, double originX, double originY,
              double textX, double textY, boolean horizontalFill) {
            this.width = width;
            this.height = height;
            this.kinds = kinds;
            this.originX = originX;
            this.originY = originY;
            this.textX = textX;
            this.textY = textY;
            this.horizontalFill = horizontalFill;
            this.rowMin = new int[height];
            this.rowMax = new int[height];
            // With no INSIDE pixel, insideMax stays -1, which draw reads as "nothing to fill".
            int insideMin = Integer.MAX_VALUE;
            int insideMax = -1;
            for (int y = 0; y < height; y++) {
                // Starting at width and -1 leaves rows without pixels with rowMax < rowMin, so
                // overlay skips them.
                rowMin[y] = width;
                rowMax[y] = -1;
                for (int x = 0; x < width; x++) {
                    byte kind = kinds[y * width + x];
                    if (kind != EMPTY) {
                        rowMin[y] = Math.min(rowMin[y], x);
                        rowMax[y] = Math.max(rowMax[y], x);
                    }
                    if (kind == INSIDE) {
                        // This is the coordinate along the fill direction: x for the bar, y for
                        // the others.
                        int along = horizontalFill ? x : y;
                        insideMin = Math.min(insideMin, along);
                        insideMax = Math.max(insideMax, along);
                    }
                }
            }
            this.insideMin = insideMin;
            this.insideMax = insideMax;
            // This must come after kinds, width and height are set, because computeEdges reads
            // them through inside().
            this.edges = computeEdges();
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public boolean contains(int x, int y) {
            return x >= 0 && y >= 0 && x < width && y < height && kinds[y * width + x] != EMPTY;
        }

        /** Whether the pixel is a field ({@link #INSIDE}) pixel. */
        private boolean inside(int x, int y) {
            // Pixels off the grid count as non-field, so field pixels on the grid's edge become
            // border pixels.
            return x >= 0 && y >= 0 && x < width && y < height && kinds[y * width + x] == INSIDE;
        }

        /**
         * Classifies the field's border. Every field pixel with a non-field 4-neighbour is a border
         * pixel; the non-field pixels within two pixels of it decide its class: towards the top left
         * {@link #EDGE_LIGHT}, towards the bottom right {@link #EDGE_DARK}, otherwise
         * {@link #EDGE_NEUTRAL}. Field pixels beside a border pixel become {@link #EDGE_SECOND}.
         */
        private byte[] computeEdges() {
            byte[] result = new byte[kinds.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Field pixels whose four neighbours are all field are interior and get no
                    // class in this pass.
                    if (!inside(x, y)
                            || inside(x - 1, y) && inside(x + 1, y)
                            && inside(x, y - 1) && inside(x, y + 1)) {
                        continue;
                    }
                    int nx = 0;
                    int ny = 0;
                    // Sums the offsets of the non-field pixels in the 5x5 window, which points
                    // towards the outside.
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dx = -2; dx <= 2; dx++) {
                            if (!inside(x + dx, y + dy)) {
                                nx += dx;
                                ny += dy;
                            }
                        }
                    }
                    int total = Math.abs(nx) + Math.abs(ny);
                    // The margin lies in [-1, 1]. For example, nx = -3 and ny = 0 give -1, which
                    // is light; nx = 3 and ny = -3 give 0, which is neutral. A symmetric window
                    // with total 0 is also neutral.
                    double margin = total == 0 ? 0 : (double) (nx + ny) / total;
                    result[y * width + x] = margin < -0.34 ? EDGE_LIGHT
                            : margin > 0.34 ? EDGE_DARK : EDGE_NEUTRAL;
                }
            }
            // Second ring: field pixels directly beside a border pixel.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = y * width + x;
                    // isEdge ignores EDGE_SECOND, so pixels marked in this pass never mark their
                    // own neighbours. The ring stays one pixel wide whatever the scan order.
                    if (inside(x, y) && result[i] == EDGE_NONE
                            && (isEdge(result, x - 1, y) || isEdge(result, x + 1, y)
                            || isEdge(result, x, y - 1) || isEdge(result, x, y + 1))) {
                        result[i] = EDGE_SECOND;
                    }
                }
            }
            return result;
        }

        private boolean isEdge(byte[] edges, int x, int y) {
            return x >= 0 && y >= 0 && x < width && y < height
                    && edges[y * width + x] != EDGE_NONE && edges[y * width + x] != EDGE_SECOND;
        }

        /** The same shape with its pixel grid mirrored horizontally; edges and metadata are derived. */
        Shape mirrored() {
            byte[] flipped = new byte[kinds.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Column x moves to width - 1 - x.
                    flipped[y * width + (width - 1 - x)] = kinds[y * width + x];
                }
            }
            // The origin is reflected across x = 0, so the mirror covers [-(originX + width),
            // -originX). The text x is reflected inside the shape.
            return new Shape(width, height, flipped, -(originX + width), originY,
                    width - textX, textY, horizontalFill);
        }
    }

    /** The diamond; {@code true} the right one, {@code false} its mirror. */
    public static Shape diamond(boolean right) {
        // Both diamonds are built together, so diamondLeft is set whenever diamondRight is.
        if (diamondRight == null) {
            int size = DIAMOND_SIZE;
            // For size 44 the anchor is 21.5, between two pixels, so the layers are symmetric.
            // Pixel (0,21) has d = round(21.5 + 0.5) = 22, which is outline; (0,0) has d = 43,
            // which is empty.
            double anchor = (size - 1) / 2.0;
            byte[] kinds = new byte[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Layers by rounded Manhattan distance from the centre.
                    int d = (int) Math.round(Math.abs(x - anchor) + Math.abs(y - anchor));
                    // The ring at distance 20 is highlighted only in rows 0 to 21.
                    boolean upper = y < size / 2;
                    // The distances 22 down to 18 fit DIAMOND_SIZE 44; a different size needs
                    // different thresholds.
                    kinds[y * size + x] = d > 22 ? EMPTY
                            : d == 22 ? OUTLINE
                            : d == 21 ? COPPER
                            : d == 20 ? (upper ? COPPER_LIGHT : COPPER)
                            : d == 19 ? COPPER_SHADOW
                            : d == 18 ? FRAME
                            : INSIDE;
                }
            }
            diamondRight = new Shape(size, size, kinds, 0, 0,
                    size / 2.0, size / 2.0, false);
            diamondLeft = diamondRight.mirrored();
        }
        return right ? diamondRight : diamondLeft;
    }

    /** A bar of the given size, cached by size. */
    public static Shape bar(int width, int height) {
        // Keys stay distinct only for heights below 256.
        int key = width << 8 | height;
        Shape cached = BARS.get(key);
        if (cached != null) {
            return cached;
        }
        byte[] kinds = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte kind;
                // The border is tested first, so the rows y == 1 and y == height - 2 never include
                // the end columns. If both rows are the same, BAR_LIGHT wins.
                boolean border = x == 0 || y == 0 || x == width - 1 || y == height - 1;
                if (border) {
                    // On the left and right edges, the two middle rows are light; for height 8
                    // these are rows 3 and 4.
                    boolean corner = (x == 0 || x == width - 1)
                            && (y == height / 2 - 1 || y == height / 2);
                    kind = corner ? BAR_LIGHT : BAR_OUTER;
                } else if (y == 1) {
                    kind = BAR_LIGHT;
                } else if (y == height - 2) {
                    kind = BAR_DARK;
                } else if (x == 1 || x == width - 2) {
                    kind = BAR_MID;
                } else {
                    kind = INSIDE;
                }
                kinds[y * width + x] = kind;
            }
        }
        Shape shape = new Shape(width, height, kinds, 0, 0,
                width / 2.0, height / 2.0, true);
        BARS.put(key, shape);
        return shape;
    }

    /**
     * A band of the given width beside the diamond, {@code gap} px off it: a Manhattan ring segment
     * with a copper rim, frame rings on wide bands and field inside. Cached by
     * {@code (width, gap, side)}.
     */
    public static Shape band(int width, int gap, boolean right) {
        // Keys stay distinct only for gaps below 128 and widths below 2^23.
        int key = width << 8 | gap << 1 | (right ? 1 : 0);
        Shape cached = BANDS.get(key);
        if (cached != null) {
            return cached;
        }
        if (!right) {
            // The left band is the right one mirrored.
            Shape mirrored = band(width, gap, true).mirrored();
            BANDS.put(key, mirrored);
            return mirrored;
        }
        double cx = MikiCompat.FRAME_CENTER_X;
        double cy = MikiCompat.FRAME_CENTER_Y;
        // The band covers rings inner to outer inclusive, which is exactly width rings, with ring
        // = d - inner running 0..width-1. With gap 2 and width 6, rings run 33..38 and minAlong =
        // ceil(35 - 44) = -9.
        int inner = 31 + gap;
        int outer = 30 + gap + width;
        // Lowest position along the ring that still belongs to the band.
        int minAlong = (int) Math.ceil(30 + gap + width / 2.0 - 44);
        // Bounding box of the candidate pixels.
        int left = (int) cx;
        int gridRight = (int) cx + outer + 1;
        int top = (int) cy - outer - 1;
        int bottom = (int) cy + outer + 1;
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int gridWidth = gridRight - left;
        int gridHeight = bottom - top;
        byte[] grid = new byte[gridWidth * gridHeight];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < gridRight; x++) {
                double dx = x + 0.5 - cx;
                // Measured from pixel centres. The absolute value makes the band symmetric about
                // row cy.
                double dy = Math.abs(y + 0.5 - cy);
                int d = (int) Math.round(dx + dy);
                int along = (int) Math.round(dx - dy);
                // Keeps only the right half of the ring and the positions from minAlong on.
                if (dx <= 0 || d < inner || d > outer || along < minAlong) {
                    continue;
                }
                int ring = d - inner;
                byte kind;
                // The copper end is two positions deep. Bands narrower than 6 are field between
                // their copper rings; wider ones get frame rings at 1 and width - 2.
                if (along - minAlong < 2 || ring == 0 || ring == width - 1) {
                    // Copper at the band's end and on its innermost and outermost rings.
                    kind = COPPER;
                } else if (width < 6 || ring != 1 && ring != width - 2) {
                    kind = INSIDE;
                } else {
                    kind = FRAME;
                }
                grid[(y - top) * gridWidth + (x - left)] = kind;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        int shapeWidth = maxX - minX + 1;
        int shapeHeight = maxY - minY + 1;
        byte[] kinds = new byte[shapeWidth * shapeHeight];
        for (int y = 0; y < shapeHeight; y++) {
            // Crops the candidate grid to the bounding box of the pixels that were set.
            System.arraycopy(grid, (y + minY - top) * gridWidth + (minX - left),
                    kinds, y * shapeWidth, shapeWidth);
        }
        // The origin is the crop's top-left in ring coordinates; the text sits at (cx + outer, cy)
        // relative to it.
        Shape shape = new Shape(shapeWidth, shapeHeight, kinds, minX, minY,
                cx + outer - minX, cy - minY, false);
        BANDS.put(key, shape);
        return shape;
    }

    /**
     * Draws a shape: paints every pixel into the shape's dynamic texture (palette colours for the
     * rim, a textured fill for the field, filled up to {@code fill}, or up to {@code debt} in the
     * debt colour while in debt) and blits it. {@code animated} decides whether the fill drifts;
     * off, a fixed sample of the same texture stands in.
     */
    static void draw(GuiGraphics g, Shape s, double fill, double debt,
                     int fillColor, int debtColor, boolean animated) {
        Canvas canvas = canvas(s);
        NativeImage image = canvas.texture().getPixels();
        // If the texture has no pixel buffer, nothing is drawn.
        if (image == null) {
            return;
        }
        float[] texture = fillTexture();
        // Time in seconds scaled by the configured speed. Without animation it stays 0, so both
        // layers sit at fixed offsets.
        double t = animated
                ? Util.getNanos() / 1e9 * RunelessClientConfig.ANIMATION_SPEED.get()
                : 0.0;
        // Two layers of the fill texture drifting in different directions and at different speeds.
        double ax = -LAYER_A_X * t;
        double ay = LAYER_A_Y * t;
        double bx = LAYER_B_X * t + 13.7;
        double by = LAYER_B_Y * t + 7.3;
        // Slowly oscillating crossfade weight between the layers.
        float mix = (float) (0.5 + 0.2 * Math.sin(t * 0.5));
        // While in debt, the debt share is shown in the debt colour instead of the fill.
        boolean isDebt = debt > 0;
        // A positive debt switches both the colour and the share that is filled.
        int tint = isDebt ? debtColor : fillColor;
        int span = s.insideMax - s.insideMin + 1;
        // The share becomes whole pixels along the fill direction, rounded up: span 20 at 0.51
        // fills ceil(10.2) = 11. Any share above zero shows at least one pixel.
        int filled = s.insideMax >= 0
                ? Mth.ceil(span * (isDebt ? debt : fill))
                : 0;
        // Vertical fills rise from the bottom. With insideMin 5, insideMax 38 and filled 10, rows
        // 29 to 38 are filled. Horizontal fills grow from insideMin to liquidEnd.
        int liquidStart = s.insideMax + 1 - filled;
        int liquidEnd = s.insideMin + filled - 1;
        int trough = darker(tint, 0.82f);

        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                int i = y * s.width + x;
                byte kind = s.kinds[i];
                int argb;
                if (kind == EMPTY) {
                    argb = 0;
                } else if (kind != INSIDE) {
                    argb = PALETTE[kind];
                } else {
                    // Luminance: the still texture, or the blend of the two drifting layers with
                    // its contrast raised around the texture mean and clamped to [0,1].
                    float base = texture[(y & (TEXTURE_SIZE - 1)) * TEXTURE_SIZE + (x & (TEXTURE_SIZE - 1))];
                    float lum;
                    // base wraps pixel coordinates with the power-of-two mask; it feeds the still
                    // fill and the trough.
                    if (animated) {
                        float a = sample(texture, x + ax, y + ay);
                        // Layer B is sampled with its axes swapped, so its pattern runs transposed
                        // to layer A's.
                        float b = sample(texture, y + by, x + bx);
                        float mixed = mix * a + (1 - mix) * b;
                        // With a mean of 0.5, a mixed value of 0.6 becomes 0.64.
                        lum = Mth.clamp(textureMean + (mixed - textureMean) * MIX_CONTRAST, 0f, 1f);
                    } else {
                        lum = base;
                    }
                    boolean liquid = s.horizontalFill
                            ? x <= liquidEnd
                            : y >= liquidStart;
                    if (liquid) {
                        // Filled part: tint scaled by luminance plus a gentle height gradient;
                        // the leading edge of the fill is brightened.
                        float level = 0.55f + 0.70f * lum;
                        // Scales from 1.08 on the top row to 0.88 on the bottom one. The max(1,
                        // ...) avoids dividing by zero on single-row shapes.
                        level *= 1.08f - 0.20f * ((float) y / Math.max(1, s.height - 1));
                        if (animated) {
                            level *= 1f + SHIMMER * (float) Math.sin(t * 1.2 + (x - y) * 0.35);
                        }
                        argb = scale(tint, level);
                        // The brightened leading edge appears only while the field is partly
                        // filled.
                        boolean meniscus = s.horizontalFill
                                ? x == liquidEnd && filled < span
                                : y == liquidStart && filled < span;
                        if (meniscus) {
                            argb = lighter(argb, 0.55f);
                        }
                    } else {
                        // The empty trough keeps the texture's contrast: its drift becomes visible there.
                        float level = 0.7f + 0.6f * (0.5f * lum + 0.5f * base);
                        // level spans 0.7 to 1.3 over the texture's range; scale clamps each
                        // channel at 255.
                        argb = scale(trough, level);
                    }
                    // Shade the field's border by its edge class.
                    argb = switch (s.edges[i]) {
                        case EDGE_LIGHT -> lighter(argb, 0.30f);
                        case EDGE_DARK -> darker(argb, 0.50f);
                        case EDGE_NEUTRAL -> darker(argb, 0.35f);
                        case EDGE_SECOND -> darker(argb, 0.18f);
                        default -> argb;
                    };
                }
                // NativeImage takes ABGR, so the ARGB colour is converted.
                image.setPixelRGBA(x, y, FastColor.ABGR32.fromArgb32(argb));
            }
        }
        // Uploads once after every pixel is written. Each draw repaints and re-uploads the whole
        // texture.
        canvas.texture().upload();
        // Flush pending GUI draws, then blit the texture with blending so empty pixels stay transparent.
        g.flush();
        // Flushing first keeps the GUI draws already queued beneath this blit.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Drawn at (0,0) of the current pose, so placement comes from the caller's transform.
        g.blit(canvas.location(), 0, 0, 0, 0, s.width, s.height, s.width, s.height);
        RenderSystem.disableBlend();
    }

    /** Fills every non-empty pixel of the shape with {@code color}, one rectangle per horizontal run. */
    static void overlay(GuiGraphics g, Shape s, int color) {
        for (int y = 0; y < s.height; y++) {
            int runStart = -1;
            // The loop runs one column past rowMax so that a run ending at rowMax is closed. Empty
            // rows never enter the loop.
            for (int x = s.rowMin[y]; x <= s.rowMax[y] + 1; x++) {
                boolean set = x <= s.rowMax[y] && s.kinds[y * s.width + x] != EMPTY;
                if (set && runStart < 0) {
                    runStart = x;
                } else if (!set && runStart >= 0) {
                    // The right edge x is exclusive, so the rectangle covers columns runStart to x
                    // - 1.
                    g.fill(runStart, y, x, y + 1, color);
                    runStart = -1;
                }
            }
        }
    }

    private static Canvas canvas(Shape shape) {
        Canvas canvas = CANVASES.get(shape);
        if (canvas == null) {
            DynamicTexture texture = new DynamicTexture(shape.width, shape.height, true);
            // The counter makes each location unique, so no canvas replaces another's
            // registration.
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                    "runelessrpg", "dynamic/mana_shape_" + canvasCount++);
            Minecraft.getInstance().getTextureManager().register(location, texture);
            canvas = new Canvas(texture, location);
            CANVASES.put(shape, canvas);
        }
        return canvas;
    }

    /** The fill texture's luminance in [0,1], loaded lazily; a flat grey is the safe fallback. */
    private static float[] fillTexture() {
        if (fillTexture == null) {
            float[] luminance = new float[TEXTURE_SIZE * TEXTURE_SIZE];
            // Stays 0.6 wherever the file is missing or could not be read.
            Arrays.fill(luminance, 0.6f);
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager()
                    .getResource(FILL_TEXTURE);
            if (resource.isPresent()) {
                try (InputStream stream = resource.get().open();
                     NativeImage image = NativeImage.read(stream)) {
                    for (int y = 0; y < TEXTURE_SIZE; y++) {
                        for (int x = 0; x < TEXTURE_SIZE; x++) {
                            // The modulo tiles images smaller than 32; larger ones contribute only
                            // their top-left 32x32 pixels.
                            int px = x % image.getWidth();
                            int py = y % image.getHeight();
                            int abgr = image.getPixelRGBA(px, py);
                            // In this ABGR value the low byte is red, so luminance comes from the
                            // red channel only.
                            luminance[y * TEXTURE_SIZE + x] = (abgr & 0xFF) / 255f;
                        }
                    }
                } catch (Exception e) {
                    RunelessRPG.LOGGER.warn("Could not load {}, using a flat fill", FILL_TEXTURE, e);
                }
            }
            // The result is cached even after a failed load, so loading is tried only once.
            fillTexture = luminance;
            float sum = 0;
            for (float v : luminance) {
                sum += v;
            }
            // The mean is computed over the final data, including the flat fallback, for the
            // contrast pivot.
            textureMean = sum / luminance.length;
        }
        return fillTexture;
    }

    /** Bilinearly samples the luminance texture at fractional, freely wrapping coordinates. */
    private static float sample(float[] texture, double u, double v) {
        // floor instead of a cast, so -0.3 maps to cell -1; the mask then wraps it, since -1 & 31
        // = 31.
        int x0 = Mth.floor(u);
        int y0 = Mth.floor(v);
        float fu = (float) (u - x0);
        float fv = (float) (v - y0);
        int m = TEXTURE_SIZE - 1;
        int x0m = x0 & m;
        int x1m = (x0 + 1) & m;
        int y0m = (y0 & m) * TEXTURE_SIZE;
        int y1m = ((y0 + 1) & m) * TEXTURE_SIZE;
        float top = texture[y0m + x0m] + (texture[y0m + x1m] - texture[y0m + x0m]) * fu;
        float bottom = texture[y1m + x0m] + (texture[y1m + x1m] - texture[y1m + x0m]) * fu;
        return top + (bottom - top) * fv;
    }

    /**
     * Alpha is always set to 255, whatever the input's alpha.
     */
    private static int scale(int color, float factor) {
        int r = Mth.clamp((int) (FastColor.ARGB32.red(color) * factor), 0, 255);
        int g = Mth.clamp((int) (FastColor.ARGB32.green(color) * factor), 0, 255);
        int b = Mth.clamp((int) (FastColor.ARGB32.blue(color) * factor), 0, 255);
        return FastColor.ARGB32.color(255, r, g, b);
    }

    private static int lighter(int color, float amount) {
        // An amount of 0 keeps the colour; 1 gives pure white.
        return FastColor.ARGB32.lerp(amount, color, 0xFFFFFFFF);
    }

    /** Towards pure black. */
    private static int darker(int color, float amount) {
        return FastColor.ARGB32.lerp(amount, color, 0xFF000000);
    }
}
