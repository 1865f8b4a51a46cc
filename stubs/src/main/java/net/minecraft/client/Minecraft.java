// Stand-in for Minecraft's net.minecraft.client.Minecraft (not served here): the client: window and frame, options,
// font, textures, HUD, screen, input handlers, and the client-side player/level/game mode that mirror the integrated
// server. tick() is one client tick; gameRenderer.render(...) draws one frame.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher;

    /** Opens the client with a window of the given pixel size and GUI scale, e.g. 854 x 480 at scale 2. */
    public Minecraft(File gameDirectory, ResourceManager resourceManager, int width, int height, double guiScale) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.resourceManager = resourceManager;
        this.options = new Options(this, gameDirectory);
        this.window = new Window(width, height, guiScale);
        this.mainRenderTarget = new RenderTarget(width, height);
        this.textureManager = new TextureManager(resourceManager);
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.particleEngine = new ParticleEngine(textureManager);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /**
     * Only stores and inits the screen: no removed() on the old one, no title-screen fallback
     * without a level, and no mouse grab or release, unlike Minecraft.
     */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Follows the current screen alone; Minecraft pauses only with a single-player server that is
     * not published to LAN.
     */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null && player != null && !isPaused()) {
            // Minecraft sets up the camera once per frame while rendering the level, with that
            // frame's partial tick, not once per tick.
            gameRenderer.getMainCamera().setup(level, player, false, false, 1.0F);
            level.tickEntities();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
