// Stand-in for Minecraft's net.minecraft.world.inventory.Slot (not served here): a slot's position in its menu.
package net.minecraft.world.inventory;

public class Slot {
    public final int x;
    public final int y;

    /**
     * Takes no container or index, unlike Minecraft's Slot.
     */
    public Slot(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
