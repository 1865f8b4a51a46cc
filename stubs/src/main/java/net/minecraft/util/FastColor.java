// Stand-in for Minecraft's net.minecraft.util.FastColor (not served here): packed ARGB/ABGR colour arithmetic.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int color) {
            return color >>> 24;
        }

        public static int red(int color) {
            return color >> 16 & 0xFF;
        }

        public static int green(int color) {
            return color >> 8 & 0xFF;
        }

        public static int blue(int color) {
            return color & 0xFF;
        }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }

        public static int lerp(float delta, int from, int to) {
            return color(lerpChannel(delta, alpha(from), alpha(to)), lerpChannel(delta, red(from), red(to)),
                    lerpChannel(delta, green(from), green(to)), lerpChannel(delta, blue(from), blue(to)));
        }

        private static int lerpChannel(float delta, int from, int to) {
            return from + (int) Math.floor(delta * (to - from));
        }
    }

    public static final class ABGR32 {
        private ABGR32() {
        }

        public static int fromArgb32(int argb) {
            return argb & 0xFF00FF00 | (argb & 0xFF0000) >> 16 | (argb & 0xFF) << 16;
        }
    }
}
