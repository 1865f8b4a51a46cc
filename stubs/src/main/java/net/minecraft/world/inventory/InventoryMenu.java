// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (not served here): the player's own menu,
// with the 3 x 9 inventory and the hotbar where the game puts them in its 176 x 166 window.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Only the 36 storage slots, from index 0; Minecraft's start at 9.
     */
    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                slots.add(new Slot(8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            slots.add(new Slot(8 + column * 18, 142));
        }
    }
}
