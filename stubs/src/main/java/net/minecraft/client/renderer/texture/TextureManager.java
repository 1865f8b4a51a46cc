// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (not served here): textures by
// location; registered ones (dynamic textures, atlases) or PNGs loaded on first use, the missing checker if absent.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void register(ResourceLocation path, AbstractTexture texture) {
        // Unlike Minecraft, this neither loads the texture nor closes the one it replaces.
        byPath.put(path, texture);
    }

    public AbstractTexture getTexture(ResourceLocation path) {
        AbstractTexture texture = byPath.get(path);
        if (texture == null) {
            SimpleTexture loaded = new SimpleTexture(path);
            try {
                loaded.load(resourceManager);
            } catch (IOException e) {
                LOGGER.warn("Failed to load texture: {}", path, e);
            }
            // Kept even after a failed load, while Minecraft stores its shared missing texture
            // instead.
            texture = loaded;
            byPath.put(path, texture);
        }
        return texture;
    }
}
