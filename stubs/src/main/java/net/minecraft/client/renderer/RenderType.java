// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (not served here): names a vertex batch (shader
// setup plus texture); batches are recorded, not drawn.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return new RenderType("item_entity_translucent_cull", texture);
    }
}
