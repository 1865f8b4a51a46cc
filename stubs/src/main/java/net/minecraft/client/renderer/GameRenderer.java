// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (not served here): draws one frame: a plain
// sky and ground, the level's entities through their renderers (vertices recorded, not rasterised), the HUD layers,
// then the open screen between NeoForge's ScreenEvent.Render.Pre and Post.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private static final int SKY = 0xFF78A7FF;
    private static final int GROUND = 0xFF5C8A3A;
    private static final int MENU = 0xFF1E1E24;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(!minecraft.isPaused());
        BufferedImage image = minecraft.getMainRenderTarget().colorImage();
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        boolean inWorld = renderLevel && minecraft.level != null && minecraft.player != null;
        if (inWorld) {
            // A solid sky over the top half and ground below stand in for Minecraft's level
            // renderer; with a height of 5, 2 rows are sky and 3 are ground.
            int horizon = image.getWidth() * (image.getHeight() / 2);
            Arrays.fill(pixels, 0, horizon, SKY);
            Arrays.fill(pixels, horizon, pixels.length, GROUND);
            renderEntities(partialTick);
        } else {
            Arrays.fill(pixels, MENU);
        }
        GuiGraphics guiGraphics = new GuiGraphics(minecraft);
        if (minecraft.level != null) {
            minecraft.gui.render(guiGraphics, deltaTracker);
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            int mouseX = (int) minecraft.mouseHandler.guiX();
            int mouseY = (int) minecraft.mouseHandler.guiY();
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, guiGraphics, mouseX, mouseY, partialTick))
                    .isCanceled()) {
                screen.render(guiGraphics, mouseX, mouseY, partialTick);
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, guiGraphics, mouseX, mouseY, partialTick));
        }
    }

    private void renderEntities(float partialTick) {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // Clearing first leaves batches() holding only this frame's entity vertices after the
        // frame.
        buffers.endBatch();
        mainCamera.setup(minecraft.level, minecraft.player, false, false, partialTick);
        Vec3 camera = mainCamera.getPosition();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity != minecraft.player) {
                minecraft.getEntityRenderDispatcher().render(entity, entity.getX() - camera.x, entity.getY() - camera.y,
                        entity.getZ() - camera.z, entity.getYRot(), partialTick, new PoseStack(), buffers,
                        LightTexture.FULL_SKY);
            }
        }
    }
}
