// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture (not served here): a texture over a
// NativeImage that the caller paints; what is drawn changes only on upload().
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import org.jetbrains.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    @Nullable
    private final NativeImage pixels;

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
        // The GPU texture is allocated blank at once, as TextureUtil.prepareImage does.
        upload();
    }

    public void upload() {
        if (pixels != null) {
            upload(pixels);
        }
    }

    @Nullable
    public NativeImage getPixels() {
        return pixels;
    }
}
