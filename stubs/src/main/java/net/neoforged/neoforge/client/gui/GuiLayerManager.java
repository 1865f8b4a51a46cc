// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.GuiLayerManager (not served here): the ordered HUD layers,
// drawn bottom to top each frame.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class GuiLayerManager {
    private final List<NamedLayer> layers = new ArrayList<>();

    public GuiLayerManager add(ResourceLocation name, LayeredDraw.Layer layer) {
        checkFree(name);
        layers.add(new NamedLayer(name, layer));
        return this;
    }

    /** Inserts a layer next to another: offset 0 = just below it, 1 = just above it. */
    public void insert(ResourceLocation other, int offset, ResourceLocation name, LayeredDraw.Layer layer) {
        checkFree(name);
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(other)) {
                layers.add(i + offset, new NamedLayer(name, layer));
                return;
            }
        }
        throw new IllegalArgumentException("Attempted to order against an unregistered layer: " + other);
    }

    /**
     * Layers are drawn in list order with no depth step between them, unlike NeoForge, which
     * raises each next layer by a fixed z separation as vanilla LayeredDraw does.
     */
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (NamedLayer layer : layers) {
            layer.layer().render(guiGraphics, deltaTracker);
        }
    }

    private void checkFree(ResourceLocation name) {
        if (layers.stream().anyMatch(l -> l.name().equals(name))) {
            throw new IllegalArgumentException("Layer already registered: " + name);
        }
    }

    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }
}
