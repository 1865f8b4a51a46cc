// Stand-in for Minecraft's net.minecraft.world.level.LevelReader (not served here): a readable world.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
