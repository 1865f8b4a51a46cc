// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (not served here): mod-bus event
// that inserts HUD layers below or above a registered layer; an unknown neighbour or a taken id is refused.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class RegisterGuiLayersEvent extends Event {
    private final GuiLayerManager layers;

    public RegisterGuiLayersEvent(GuiLayerManager layers) {
        this.layers = layers;
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        layers.insert(other, 0, id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        layers.insert(other, 1, id, layer);
    }
}
