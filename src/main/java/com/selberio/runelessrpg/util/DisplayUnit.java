package com.selberio.runelessrpg.util;

/** Global display factor; 1.0 until set. No MC deps. */
public final class DisplayUnit {
    /**
     * volatile so that a factor set on one thread is seen by readers on other threads.
     */
    private static volatile double factor = 1.0;

    private DisplayUnit() {}

    public static double factor() {
        return factor;
    }

    public static void setFactor(double f) {
        // NaN/Infinity or non-positive values fall back to 1.0.
        factor = Double.isFinite(f) && f > 0 ? f : 1.0;
    }
}
