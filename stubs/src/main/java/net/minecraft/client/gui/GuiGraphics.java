// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (not served here): draws straight into the frame's
// pixels (the main RenderTarget image) in GUI coordinates: each GUI pixel covers guiScale window pixels, through
// the pose stack's translate/scale. Fill, outline, lines, texture blit, pixel-font text and tooltips; every draw
// blends source-over with its alpha.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final int[] frame;
    private final int frameWidth;
    private final int frameHeight;
    private final float guiScale;

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
        BufferedImage image = minecraft.getMainRenderTarget().colorImage();
        this.frame = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        this.frameWidth = image.getWidth();
        this.frameHeight = image.getHeight();
        this.guiScale = (float) minecraft.getWindow().getGuiScale();
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    /** Draws go straight to the frame, so there is no batch to flush. */
    public void flush() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fill((float) minX, minY, maxX, maxY, color);
    }

    public void hLine(int minX, int maxX, int y, int color) {
        if (maxX < minX) {
            int t = minX;
            minX = maxX;
            maxX = t;
        }
        fill(minX, y, maxX + 1, y + 1, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
        if (maxY < minY) {
            int t = minY;
            minY = maxY;
            maxY = t;
        }
        fill(x, minY + 1, x + 1, maxY, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
        AbstractTexture source = minecraft.getTextureManager().getTexture(texture);
        NativeImage image = source.uploadedImage();
        PoseStack.Pose p = pose.last();
        float scaleX = p.x(1) - p.x(0);
        float scaleY = p.y(1) - p.y(0);
        int[] box = deviceBox(x, y, x + width, y + height);
        for (int py = box[1]; py < box[3]; py++) {
            for (int px = box[0]; px < box[2]; px++) {
                // The pixel centre, back in the blit's GUI coordinates.
                float gx = ((px + 0.5F) / guiScale - p.x(0)) / scaleX;
                float gy = ((py + 0.5F) / guiScale - p.y(0)) / scaleY;
                int tx = (int) Math.floor((uOffset + gx - x) * image.getWidth() / textureWidth);
                int ty = (int) Math.floor((vOffset + gy - y) * image.getHeight() / textureHeight);
                if (tx < 0 || ty < 0 || tx >= image.getWidth() || ty >= image.getHeight()) {
                    continue;
                }
                int argb = NativeImage.fromArgb(image.getPixelRGBA(tx, ty));
                if (RenderSystem.isBlendEnabled()) {
                    blend(px, py, argb);
                } else {
                    frame[py * frameWidth + px] = argb | 0xFF000000;
                }
            }
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (dropShadow) {
            drawText(font, text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        }
        return drawText(font, text, x, y, argb) + (dropShadow ? 1 : 0);
    }

    /**
     * Only the root style's colour is applied here; bold, italic, underline and the styles of
     * sibling parts are ignored, unlike Minecraft.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        TextColor styled = text.getStyle().getColor();
        return drawString(font, text.getString(), x, y,
                styled == null ? color : color & 0xFF000000 | styled.getValue(), dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) {
            x = Math.max(mouseX - 16 - width, 4);
        }
        if (y + height + 3 > guiHeight()) {
            y = guiHeight() - height - 3;
        }
        fill(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, height + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) {
            // The host has no screen to look at, so what the tooltip shows is printed too.
            System.out.println("[Tooltip] " + lines.get(i).getString());
            drawString(font, lines.get(i), x, y, 0xFFFFFFFF, true);
            y += i == 0 ? 12 : 10;
        }
    }

    /**
     * Each code point is drawn as a glyph, so section-sign formatting codes show up as characters
     * here instead of changing colour or style as they do in Minecraft.
     */
    private int drawText(Font font, String text, int x, int y, int argb) {
        int cursor = x;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            Font.Glyph glyph = font.glyph(text.codePointAt(i));
            for (int gy = 0; gy < 9; gy++) {
                for (int gx = 0; gx < glyph.width(); gx++) {
                    if (glyph.mask()[gy * glyph.width() + gx]) {
                        fill(cursor + gx, y + gy, cursor + gx + 1, y + gy + 1, argb);
                    }
                }
            }
            cursor += glyph.advance();
        }
        return cursor;
    }

    private void fill(float minX, float minY, float maxX, float maxY, int color) {
        if (color >>> 24 == 0) {
            return;
        }
        int[] box = deviceBox(Math.min(minX, maxX), Math.min(minY, maxY), Math.max(minX, maxX), Math.max(minY, maxY));
        for (int py = box[1]; py < box[3]; py++) {
            for (int px = box[0]; px < box[2]; px++) {
                blend(px, py, color);
            }
        }
    }

    /** The window-pixel box [x0, y0, x1, y1) covered by a GUI-space box, clipped to the frame. */
    private int[] deviceBox(float minX, float minY, float maxX, float maxY) {
        PoseStack.Pose p = pose.last();
        float x0 = p.x(minX) * guiScale;
        float x1 = p.x(maxX) * guiScale;
        float y0 = p.y(minY) * guiScale;
        float y1 = p.y(maxY) * guiScale;
        return new int[] {
                Math.max(0, Math.round(Math.min(x0, x1))), Math.max(0, Math.round(Math.min(y0, y1))),
                Math.min(frameWidth, Math.round(Math.max(x0, x1))), Math.min(frameHeight, Math.round(Math.max(y0, y1)))};
    }

    private void blend(int px, int py, int src) {
        int i = py * frameWidth + px;
        int dst = frame[i];
        float sa = (src >>> 24) / 255F;
        float da = (dst >>> 24) / 255F * (1 - sa);
        float oa = sa + da;
        if (oa <= 0) {
            frame[i] = 0;
            return;
        }
        int r = Math.round(((src >> 16 & 0xFF) * sa + (dst >> 16 & 0xFF) * da) / oa);
        int g = Math.round(((src >> 8 & 0xFF) * sa + (dst >> 8 & 0xFF) * da) / oa);
        int b = Math.round(((src & 0xFF) * sa + (dst & 0xFF) * da) / oa);
        frame[i] = Math.round(oa * 255) << 24 | r << 16 | g << 8 | b;
    }
}
