// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (not served here): an item with a count and data components,
// with NeoForge's enchantment-level queries (GetEnchantmentLevelEvent) and tooltip building (potion and enchantment
// lines, then ItemTooltipEvent).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    /**
     * Holds only components set on this stack; Minecraft also falls back to the item's default
     * components, which this stub's items lack.
     */
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public ItemStack copy() {
        // Copies even an empty stack; Minecraft's copy returns EMPTY for one.
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** What /enchant does: raises the enchantment to the level if it is lower. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        enchantments.set(enchantment, Math.max(level, enchantments.getLevel(enchantment)));
        set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getItem() == b.getItem() && a.getCount() == b.getCount() && a.components.equals(b.components);
    }

    /** NeoForge: the level of one enchantment, as GetEnchantmentLevelEvent listeners see it. */
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        int level = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
        HolderLookup.RegistryLookup<Enchantment> lookup = enchantmentLookup();
        if (lookup == null) {
            return level;
        }
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(enchantment, level);
        NeoForge.EVENT_BUS.post(new GetEnchantmentLevelEvent(this, enchantments, enchantment, lookup));
        return enchantments.getLevel(enchantment);
    }

    /** NeoForge: every enchantment with its level, as GetEnchantmentLevelEvent listeners see them. */
    public ItemEnchantments getAllEnchantments(@Nullable HolderLookup.RegistryLookup<Enchantment> lookup) {
        ItemEnchantments stored = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (lookup == null) {
            return stored;
        }
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(stored);
        NeoForge.EVENT_BUS.post(new GetEnchantmentLevelEvent(this, enchantments, null, lookup));
        return enchantments.toImmutable();
    }

    @Nullable
    public static HolderLookup.RegistryLookup<Enchantment> enchantmentLookup() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
    }

    /** Attribute modifiers this stack gives in a slot: the enchantments' {@code minecraft:attributes} effects. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Only the enchantments' modifiers; Minecraft first gives the item's own attribute
        // modifiers, such as a sword's attack damage.
        ItemEnchantments enchantments = getAllEnchantments(enchantmentLookup());
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            int level = enchantments.getLevel(enchantment);
            if (level <= 0 || !enchantment.value().matchingSlot(slot)) {
                continue;
            }
            enchantment.value().getEffects(EnchantmentEffectComponents.ATTRIBUTES)
                    .forEach(effect -> action.accept(effect.attribute(), effect.getModifier(level, slot)));
        }
    }

    public Component getHoverName() {
        // Ignores custom and item-name components, which Minecraft's hover name checks first.
        return getItem().getName(this);
    }

    /**
     * Minecraft also adds attribute modifier lines, lore and, for advanced tooltips, the item id;
     * this stub shows none of them.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        PotionContents potion = get(DataComponents.POTION_CONTENTS);
        if (potion != null) {
            // Every item with potion contents gets full durations here; Minecraft adds these lines
            // only through the potion and tipped arrow items' hover text, at a quarter for
            // lingering potions and an eighth for tipped arrows.
            potion.addPotionTooltip(lines::add, 1.0F, 20.0F);
        }
        ItemEnchantments enchantments = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            lines.add(Enchantment.getFullname(enchantment, enchantments.getLevel(enchantment)));
            // The description under the name, as enchantment-description mods show it (Spell Engine ships ".desc" texts).
            if (enchantment.value().description().getContents() instanceof TranslatableContents name && Language.getInstance().has(name.getKey() + ".desc")) {
                lines.add(Component.translatable(name.getKey() + ".desc").withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
