// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier (not served here): an id-keyed
// change to an attribute with one of the three vanilla operations.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL
    }
}
