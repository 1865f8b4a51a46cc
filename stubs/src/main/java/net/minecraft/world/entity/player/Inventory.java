// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (not served here): a player's 36 item slots
// (the selected one is the main hand), then the armour slots and the off hand, numbered as in vanilla.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EXTRA_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public int selected;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + EXTRA_SLOTS.length;
    }

    public ItemStack getItem(int slot) {
        // Slot 41 or higher throws here, where vanilla returns an empty stack.
        return slot < INVENTORY_SIZE ? items.get(slot) : player.getItemBySlot(EXTRA_SLOTS[slot - INVENTORY_SIZE]);
    }

    /** Puts the stack into the first empty slot of the 36; false when there is none. */
    public boolean add(ItemStack stack) {
        // Never merges into a part-filled stack of the same item, where vanilla fills those first.
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack);
                return true;
            }
        }
        return false;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else {
            player.setItemSlot(EXTRA_SLOTS[slot - INVENTORY_SIZE], stack);
        }
    }
}
