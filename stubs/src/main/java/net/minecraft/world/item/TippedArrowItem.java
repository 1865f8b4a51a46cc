// Stand-in for Minecraft's net.minecraft.world.item.TippedArrowItem (not served here): an arrow carrying potion contents.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

public class TippedArrowItem extends Item {
    public TippedArrowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public String getDescriptionId(ItemStack stack) {
        return Potion.getName(stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion(),
                getDescriptionId() + ".effect.");
    }
}
