// Stand-in for Minecraft's net.minecraft.world.item.Items (not served here): the vanilla items the mod, its config defaults
// and the stand-in host use, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /**
     * Every item gets empty properties, so none has Minecraft's stack sizes, durability or default
     * components.
     */
    public static final Item AIR = registerItem("air", new Item(new Item.Properties()));
    public static final Item BOOK = registerItem("book", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = registerItem("enchanted_book", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = registerItem("iron_sword", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = registerItem("diamond_sword", new Item(new Item.Properties()));
    public static final Item POTION = registerItem("potion", new PotionItem(new Item.Properties()));
    /**
     * Minecraft registers a SplashPotionItem here; this stub uses its parent type,
     * ThrowablePotionItem.
     */
    public static final Item SPLASH_POTION = registerItem("splash_potion", new ThrowablePotionItem(new Item.Properties()));
    public static final Item LINGERING_POTION = registerItem("lingering_potion", new LingeringPotionItem(new Item.Properties()));
    public static final Item TIPPED_ARROW = registerItem("tipped_arrow", new TippedArrowItem(new Item.Properties()));
    public static final Item NETHER_WART = registerItem("nether_wart", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = registerItem("gunpowder", new Item(new Item.Properties()));
    public static final Item DRAGON_BREATH = registerItem("dragon_breath", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = registerItem("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = registerItem("glowstone_dust", new Item(new Item.Properties()));
    public static final Item REDSTONE = registerItem("redstone", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = registerItem("amethyst_shard", new Item(new Item.Properties()));
    public static final Item FERMENTED_SPIDER_EYE = registerItem("fermented_spider_eye", new Item(new Item.Properties()));
    public static final Item RABBIT_FOOT = registerItem("rabbit_foot", new Item(new Item.Properties()));

    public static Item registerItem(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
