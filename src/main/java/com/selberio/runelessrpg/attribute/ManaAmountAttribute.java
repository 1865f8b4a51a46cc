/*
 * Hands its description key, default value and min/max bounds unchanged to RangedAttribute and
 * adds no behaviour of its own.
 */
package com.selberio.runelessrpg.attribute;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** An attribute holding an amount of mana, such as the maximum mana. */
public class ManaAmountAttribute extends RangedAttribute {
    public ManaAmountAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue, min, max);
    }
}
