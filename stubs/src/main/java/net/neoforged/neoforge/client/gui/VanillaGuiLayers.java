// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.VanillaGuiLayers (not served here): ids of the vanilla
// HUD layers the stand-in Gui draws.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CROSSHAIR = ResourceLocation.withDefaultNamespace("crosshair");
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation PLAYER_HEALTH = ResourceLocation.withDefaultNamespace("player_health");

    private VanillaGuiLayers() {
    }
}
