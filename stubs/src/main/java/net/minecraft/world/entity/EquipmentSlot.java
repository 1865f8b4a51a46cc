// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot (not served here): the hand and armour slots of a
// living entity.
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;

public enum EquipmentSlot implements StringRepresentable {
    MAINHAND("mainhand"),
    OFFHAND("offhand"),
    FEET("feet"),
    LEGS("legs"),
    CHEST("chest"),
    HEAD("head"),
    BODY("body");

    private final String name;

    EquipmentSlot(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
