// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (not served here): creates
// the registered renderers and renders an entity at a camera-relative position through its type's renderer; the
// camera's rotation is the main camera's.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Builds the renderers; call after EntityRenderersEvent.RegisterRenderers, as the resource reload does. */
    public void createRenderers() {
        renderers = EntityRenderers.createEntityRenderers(
                new EntityRendererProvider.Context(this, minecraft.getResourceManager(), minecraft.font));
    }

    public Quaternionf cameraOrientation() {
        return minecraft.gameRenderer.getMainCamera().rotation();
    }

    /**
     * Players are also looked up by entity type here, where Minecraft picks the player renderer by
     * skin model.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /**
     * Only the renderer's own output is drawn; Minecraft's dispatcher also applies the render
     * offset and adds fire, shadow and hitboxes.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate((float) x, (float) y, (float) z);
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffers, packedLight);
        poseStack.popPose();
    }
}
