// Stand-in for Minecraft's net.minecraft.world.item.LingeringPotionItem (not served here): the lingering potion item type.
package net.minecraft.world.item;

public class LingeringPotionItem extends ThrowablePotionItem {
    public LingeringPotionItem(Item.Properties properties) {
        super(properties);
    }
}
