// Stand-in for Minecraft's net.minecraft.core.Direction (not served here): only the axis enum is used.
package net.minecraft.core;

public enum Direction {
    /**
     * No constants, unlike the game's six.
     */
    ;

    public enum Axis {
        X, Y, Z
    }
}
