// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment (not served here): a data-driven
// enchantment decoded from data/<ns>/enchantment/*.json (description as {"translate": key}, supported_items as one
// "#tag" or item id, max_level, slots and the minecraft:attributes effects; other fields are not read).
package net.minecraft.world.item.enchantment;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;

public final class Enchantment {
    private static final Codec<List<EnchantmentAttributeEffect>> EFFECTS_CODEC = EnchantmentEffectComponents.ATTRIBUTES.codec()
            .optionalFieldOf("minecraft:attributes", List.of()).codec();
    private static final Codec<Component> DESCRIPTION_CODEC = Codec.STRING.fieldOf("translate").codec()
            .xmap(Component::translatable, c -> ((TranslatableContents) c.getContents()).getKey());
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            DESCRIPTION_CODEC.fieldOf("description").forGetter(e -> e.description),
            Codec.STRING.fieldOf("supported_items").forGetter(e -> e.supportedItems),
            Codec.intRange(1, 255).fieldOf("max_level").forGetter(e -> e.maxLevel),
            Codec.STRING.listOf().fieldOf("slots").forGetter(e -> e.slots),
            EFFECTS_CODEC.optionalFieldOf("effects", List.of()).forGetter(e -> e.attributes)
    ).apply(instance, Enchantment::new));

    private final Component description;
    private final String supportedItems;
    private final int maxLevel;
    private final List<String> slots;
    private final List<EnchantmentAttributeEffect> attributes;

    private Enchantment(Component description, String supportedItems, int maxLevel, List<String> slots,
            List<EnchantmentAttributeEffect> attributes) {
        this.description = description;
        this.supportedItems = supportedItems;
        this.maxLevel = maxLevel;
        this.slots = slots;
        this.attributes = attributes;
    }

    /** The name with the level numeral (none for a single-level enchantment at level 1), in gray. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        // Always gray here; Minecraft shows curses in red.
        MutableComponent name = enchantment.value().description.copy().withStyle(ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    public Component description() {
        return description;
    }

    public boolean canEnchant(ItemStack stack) {
        return supportedItems.startsWith("#")
                ? stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(supportedItems.substring(1))))
                : stack.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(supportedItems)));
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
            // An unknown group name just matches nothing here; Minecraft's codec rejects it when
            // the enchantment loads.
            default -> group.equals(slot.getSerializedName());
        });
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getEffects(DataComponentType<List<T>> type) {
        // Only attribute effects are kept, so every other component type gives an empty list;
        // Minecraft returns an enchantment's other effect components too.
        return (Object) type == EnchantmentEffectComponents.ATTRIBUTES ? (List<T>) attributes : List.of();
    }
}
