/*
 * Hands its description key, default value and min/max bounds unchanged to RangedAttribute; the
 * class differs only by type.
 */
package com.selberio.runelessrpg.attribute;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** An attribute holding a rate per second, such as mana regeneration. */
public class PerSecondAttribute extends RangedAttribute {
    public PerSecondAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue, min, max);
    }
}
