// Stand-in for Minecraft's net.minecraft.Util (not served here): the monotonic nano clock.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getNanos() {
        return System.nanoTime();
    }
}
