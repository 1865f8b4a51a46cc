// Stand-in for Minecraft's net.minecraft.client.renderer.texture.MissingTextureAtlasSprite (not served here): the
// 16 x 16 magenta/black checker shown for a texture that is missing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public final class MissingTextureAtlasSprite {
    private MissingTextureAtlasSprite() {
    }

    public static NativeImage generateMissingImage() {
        NativeImage image = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setPixelRGBA(x, y, y < 8 ^ x < 8 ? 0xFFF800F8 : 0xFF000000);
            }
        }
        return image;
    }
}
