// Stand-in for Minecraft's net.minecraft.nbt.Tag (not served here): a value of the NBT data tree.
package net.minecraft.nbt;

public interface Tag {
    String getAsString();
}
