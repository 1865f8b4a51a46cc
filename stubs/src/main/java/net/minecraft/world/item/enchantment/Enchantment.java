// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment (not served here): a data-driven
// enchantment decoded from data/<ns>/enchantment/*.json (max_level, slots and the minecraft:attributes effects; other
// fields are not read).
package net.minecraft.world.item.enchantment;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;

public final class Enchantment {
    private static final Codec<List<EnchantmentAttributeEffect>> EFFECTS_CODEC = EnchantmentEffectComponents.ATTRIBUTES.codec()
            .optionalFieldOf("minecraft:attributes", List.of()).codec();
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(1, 255).fieldOf("max_level").forGetter(e -> e.maxLevel),
            Codec.STRING.listOf().fieldOf("slots").forGetter(e -> e.slots),
            EFFECTS_CODEC.optionalFieldOf("effects", List.of()).forGetter(e -> e.attributes)
    ).apply(instance, Enchantment::new));

    private final int maxLevel;
    private final List<String> slots;
    private final List<EnchantmentAttributeEffect> attributes;

    private Enchantment(int maxLevel, List<String> slots, List<EnchantmentAttributeEffect> attributes) {
        this.maxLevel = maxLevel;
        this.slots = slots;
        this.attributes = attributes;
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** Slot groups: any, hand, armor, or a single slot name such as mainhand. */
    public boolean matchingSlot(EquipmentSlot slot) {
        return slots.stream().anyMatch(group -> switch (group) {
            case "any" -> true;
            case "hand" -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
            case "armor" -> slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS
                    || slot == EquipmentSlot.FEET;
            default -> group.equals(slot.getSerializedName());
        });
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getEffects(DataComponentType<List<T>> type) {
        return (Object) type == EnchantmentEffectComponents.ATTRIBUTES ? (List<T>) attributes : List.of();
    }
}
