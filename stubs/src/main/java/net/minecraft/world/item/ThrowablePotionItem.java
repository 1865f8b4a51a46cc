// Stand-in for Minecraft's net.minecraft.world.item.ThrowablePotionItem (not served here): the splash potion item type.
package net.minecraft.world.item;

public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Item.Properties properties) {
        super(properties);
    }
}
