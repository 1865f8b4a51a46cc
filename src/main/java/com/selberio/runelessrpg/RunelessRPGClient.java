/*
 * Client-only entry point, loaded on the client distribution alongside the common entry point. Its
 * constructor migrates and registers the client config and exposes a config screen. It also wires
 * listeners: GUI layers, the HUD-edit key and the orb renderer on the mod bus, and per-tick work,
 * tooltips and logout cleanup on the game bus. Each client tick first clears the cast context,
 * then advances the mana text fade and handles presses of the edit key. Client config values are
 * pushed through RunelessClientConfig.apply on both first load and reload.
 */
package com.selberio.runelessrpg;

import com.selberio.runelessrpg.client.ClientManaState;
import com.selberio.runelessrpg.client.ManaOrbRenderer;
import com.selberio.runelessrpg.client.ManaOrbSparkle;
import com.selberio.runelessrpg.client.PotionTooltip;
import com.selberio.runelessrpg.client.config.RunelessClientConfig;
import com.selberio.runelessrpg.client.hud.ManaHudLayer;
import com.selberio.runelessrpg.client.hud.ManaHudTooltip;
import com.selberio.runelessrpg.client.hud.ManaTextFade;
import com.selberio.runelessrpg.client.screen.ManaHudEditScreen;
import com.selberio.runelessrpg.client.screen.RunelessConfigMenuScreen;
import com.selberio.runelessrpg.cost.CastContext;
import com.selberio.runelessrpg.orb.ManaOrb;
import com.selberio.runelessrpg.orb.ManaOrbs;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side mod entry: GUI layers, the HUD-edit keybind, orb rendering, and the client mana cache.
 */
@Mod(value = RunelessRPG.MODID, dist = Dist.CLIENT)
public class RunelessRPGClient {
    /** Opens the HUD-edit screen. Unbound by default, so players pick their own key in the controls. */
    public static final KeyMapping EDIT_HUD_KEY = new KeyMapping("key.runelessrpg.edit_hud",
            InputConstants.UNKNOWN.getValue(), "key.categories.runelessrpg");

    public RunelessRPGClient(IEventBus modEventBus, ModContainer container) {
        RunelessClientConfig.migrateLegacyFile();
        container.registerConfig(ModConfig.Type.CLIENT, RunelessClientConfig.SPEC);
        // The cast gives the constructor reference its functional type, so the mod list's config
        // button opens RunelessConfigMenuScreen.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) RunelessConfigMenuScreen::new);

        modEventBus.addListener(RunelessRPGClient::onRegisterGuiLayers);
        modEventBus.addListener(RunelessRPGClient::onRegisterKeyMappings);
        modEventBus.addListener(RunelessRPGClient::onConfigLoading);
        modEventBus.addListener(RunelessRPGClient::onConfigReloading);
        // MANA_ORB.get() sits inside the lambda, so the registry entry is read only when renderers
        // are registered, not during construction.
        modEventBus.addListener(EntityRenderersEvent.RegisterRenderers.class,
                e -> e.registerEntityRenderer(ManaOrbs.MANA_ORB.get(), ManaOrbRenderer::new));

        ManaOrb.setClientTicker(ManaOrbSparkle::tickOrb);

        // The Pre handler runs before the Post handler below, so the cast context is empty at the
        // start of each client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Pre.class, e -> CastContext.clear());
        NeoForge.EVENT_BUS.addListener(RunelessRPGClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(ManaHudTooltip::onScreenRender);
        NeoForge.EVENT_BUS.addListener(PotionTooltip::onItemTooltip);
        // Dropping the cached mana on logout keeps one server's values from showing after joining
        // another.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> ClientManaState.reset());
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerBelow(VanillaGuiLayers.HOTBAR, id("mana_bar_behind"), ManaHudLayer.BEHIND);

        // With Miki's HUD loaded the front layer goes above its "stats" layer; if that layer is
        // missing, it falls back to above the vanilla hotbar.
        ResourceLocation front = ModList.get().isLoaded("mikis_hud")
                ? ResourceLocation.fromNamespaceAndPath("mikis_hud", "stats")
                : VanillaGuiLayers.HOTBAR;
        // registerAbove throws IllegalArgumentException when the target layer is not registered,
        // as with a missing Miki's HUD stats layer; the retry targets the vanilla hotbar layer
        // instead.
        try {
            event.registerAbove(front, id("mana_bar_front"), ManaHudLayer.FRONT);
        } catch (IllegalArgumentException missingLayer) {
            RunelessRPG.LOGGER.warn("Miki's HUD layer {} not found, drawing the mana bar above the hotbar instead", front);
            event.registerAbove(VanillaGuiLayers.HOTBAR, id("mana_bar_front"), ManaHudLayer.FRONT);
        }
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(EDIT_HUD_KEY);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        ManaTextFade.tick();
        // The loop drains every queued press; presses made while another screen is open are
        // consumed and dropped rather than kept for later.
        while (EDIT_HUD_KEY.consumeClick()) {
            // Only open the editor when no other screen is open.
            if (minecraft.screen == null) {
                minecraft.setScreen(new ManaHudEditScreen(null));
            }
        }
    }

    private static void onConfigLoading(ModConfigEvent.Loading event) {
        // Config events fire for each of the mod's configs, server and common included, so the
        // spec check limits apply to the client config.
        if (event.getConfig().getSpec() == RunelessClientConfig.SPEC) RunelessClientConfig.apply();
    }

    private static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == RunelessClientConfig.SPEC) RunelessClientConfig.apply();
    }

    /**
     * Builds a ResourceLocation in the mod's namespace, used for the two HUD layer ids.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(RunelessRPG.MODID, path);
    }
}
