// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (not served here): a texture the
// GUI can sample; instead of a GPU upload it keeps a copy of the last uploaded image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public abstract class AbstractTexture {
    private NativeImage uploaded = MissingTextureAtlasSprite.generateMissingImage();

    protected void upload(NativeImage image) {
        NativeImage copy = new NativeImage(image.getWidth(), image.getHeight(), false);
        copy.copyFrom(image);
        uploaded = copy;
    }

    /** What the GPU would hold: the pixels given to the last upload, or the missing-texture checker. */
    public NativeImage uploadedImage() {
        return uploaded;
    }
}
