/*
 * Renders each mana orb as one camera-facing textured quad at full brightness, then calls the base
 * render. render first picks a size and alpha. If the client config's full-orb effect asks for a
 * pulse and the orb counts as full, a sine wave changes both. It then pushes a pose, turns and
 * scales it, and emits four vertices through the vertex helper before popping the pose. The shadow
 * settings from the constructor are used by the vanilla renderer, not by this class.
 */
package com.selberio.runelessrpg.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.orb.ManaOrb;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a mana orb like an experience orb: one bright square of the orb texture above its feet, turned to the camera.
 * A full orb pulses slowly in size and alpha when the client's full-orb effect asks for it.
 */
public class ManaOrbRenderer extends EntityRenderer<ManaOrb> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("runelessrpg", "textures/entity/mana_orb.png");

    public ManaOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The drawn quad is 1 unit wide times the 0.3 size, so 0.3 blocks; a 0.15 radius makes the
        // shadow the same width as the orb.
        this.shadowRadius = 0.15F;
        this.shadowStrength = 0.75F;
    }

    @Override
    public ResourceLocation getTextureLocation(ManaOrb orb) {
        return TEXTURE;
    }

    @Override
    public void render(ManaOrb orb, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        float size = 0.3F;
        int alpha = 255;
        if (RunelessClientConfig.FULL_ORB_EFFECT.get().pulse() && ManaOrbSparkle.isFull(orb)) {
            // one slow pulse every two seconds
            float wave = (float) Math.sin((orb.tickCount + partialTick) * Math.PI / 20.0);
            // Adding partialTick keeps the wave smooth between ticks. The size swings between 0.3
            // * 0.85 = 0.255 and 0.3 * 1.15 = 0.345.
            size *= 1.0F + 0.15F * wave;
            // wave squared runs 0..1, so alpha runs 200..255. It peaks twice per size cycle, at
            // both the largest and the smallest size, and dips to 200 when the size passes its
            // midpoint.
            alpha = 200 + Math.round(55 * wave * wave);
        }
        poseStack.pushPose();
        // Lifts the quad 0.1 blocks above the entity's position.
        poseStack.translate(0.0F, 0.1F, 0.0F);
        // Turning to the camera before scaling makes the quad face the viewer, and the scale then
        // acts in that facing plane.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        poseStack.scale(size, size, size);
        PoseStack.Pose pose = poseStack.last();
        // A translucent render type blends by vertex alpha, which is what lets the pulse fade the
        // orb.
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.itemEntityTranslucentCull(TEXTURE));
        // Before scaling, the quad spans x -0.5..0.5 and y -0.25..0.75, so its centre sits 0.25
        // units above the lifted origin. v is 1 at the bottom and 0 at the top, so the texture
        // stands upright.
        vertex(buffer, pose, -0.5F, -0.25F, 0.0F, 1.0F, alpha);
        vertex(buffer, pose, 0.5F, -0.25F, 1.0F, 1.0F, alpha);
        vertex(buffer, pose, 0.5F, 0.75F, 1.0F, 0.0F, alpha);
        vertex(buffer, pose, -0.5F, 0.75F, 0.0F, 0.0F, alpha);
        // The pop must match the push so that super.render and later entities see the pose stack
        // unchanged.
        poseStack.popPose();
        super.render(orb, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float u, float v, int alpha) {
        // White vertex colour leaves the texture's own colours and changes only alpha. FULL_BRIGHT
        // ignores world light, so the quad does not use packedLight, and NO_OVERLAY adds no hurt
        // tint.
        buffer.addVertex(pose, x, y, 0.0F).setColor(255, 255, 255, alpha).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
