// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (not served here): one named
// sprite of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name='" + name + "', atlas='" + atlasLocation + "'}";
    }
}
