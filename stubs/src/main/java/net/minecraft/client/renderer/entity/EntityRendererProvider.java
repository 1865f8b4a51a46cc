// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (not served here): builds an
// entity renderer from the shared renderer context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ResourceManager resourceManager;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ResourceManager resourceManager, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.resourceManager = resourceManager;
            // Stored without a getter here, while Minecraft's Context offers getFont().
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public ResourceManager getResourceManager() {
            return resourceManager;
        }
    }
}
