// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (not served here): packed light values
// (block light in bits 4-7, sky light in bits 20-23).
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int FULL_SKY = 0xF00000;

    private LightTexture() {
    }
}
