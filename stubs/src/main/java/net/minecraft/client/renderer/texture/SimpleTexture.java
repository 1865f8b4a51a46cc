// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SimpleTexture (not served here): a texture read
// from a PNG resource (assets/<namespace>/<path>).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Texture metadata such as blur and clamp is not read here, unlike Minecraft, which applies
     * the .mcmeta settings.
     */
    public void load(ResourceManager resourceManager) throws IOException {
        Resource resource = resourceManager.getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        try (InputStream stream = resource.open(); NativeImage image = NativeImage.read(stream)) {
            upload(image);
        }
    }
}
