// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack (not served here): only the pack position is used.
package net.minecraft.server.packs.repository;

public final class Pack {
    /**
     * Private here, so no Pack can be made, unlike Minecraft's public Pack constructor.
     */
    private Pack() {
    }

    public enum Position {
        TOP, BOTTOM
    }
}
