// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource (not served here): where a pack comes from.
package net.minecraft.server.packs.repository;

public final class PackSource {
    /**
     * Only BUILT_IN exists here, while Minecraft's PackSource also has DEFAULT, WORLD and SERVER.
     */
    public static final PackSource BUILT_IN = new PackSource();

    private PackSource() {
    }
}
