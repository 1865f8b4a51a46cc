// Stand-in for NeoForge's net.neoforged.neoforge.event.AddPackFindersEvent (not served here): mod-bus event where
// mods add built-in packs (folders in their resources) for one pack type; the host stacks them bottom to top.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final List<ResourceLocation> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    /**
     * Only the location and position are kept here, whereas NeoForge's event builds a full pack
     * from every argument.
     */
    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (packType != this.packType) return;
        if (packPosition == Pack.Position.TOP) packs.add(packLocation);
        else packs.add(0, packLocation);
    }

    public List<ResourceLocation> getPacks() {
        return List.copyOf(packs);
    }
}
