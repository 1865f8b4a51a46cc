// Stand-in for NeoForge's net.neoforged.neoforge.common.PercentageAttribute (not served here): a ranged attribute
// whose values read as percentages.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/**
 * Values show as plain numbers here, whereas NeoForge's class formats them as percentages.
 */
public class PercentageAttribute extends RangedAttribute {
    public PercentageAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue, min, max);
    }
}
