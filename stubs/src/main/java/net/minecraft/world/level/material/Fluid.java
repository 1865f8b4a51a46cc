// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (not served here): a fluid kind with its fluid tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState = new FluidState(this);

    @SafeVarargs
    public Fluid(TagKey<Fluid>... tags) {
        // Tags are fixed here rather than loaded from tag files.
        this.tags = Set.of(tags);
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public final FluidState defaultFluidState() {
        return defaultState;
    }
}
