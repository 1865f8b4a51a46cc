// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem (not served here): the blend switch; the software
// GuiGraphics always blends source-over, so blending is only tracked.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /**
     * Does nothing here; the real call sets the usual alpha blend function.
     */
    public static void defaultBlendFunc() {
    }

    public static boolean isBlendEnabled() {
        return blend;
    }
}
