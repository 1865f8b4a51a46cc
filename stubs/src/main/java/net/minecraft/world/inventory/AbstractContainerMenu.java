// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (not served here): a menu's slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
}
