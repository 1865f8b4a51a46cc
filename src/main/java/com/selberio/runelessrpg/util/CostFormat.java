package com.selberio.runelessrpg.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Human-readable cost text (max 2 decimals, trailing zeros stripped). No MC deps. */
public final class CostFormat {
    private CostFormat() {}

    public static String format(double v) {
        if (!Double.isFinite(v)) return String.valueOf(v);
        // valueOf goes through the double's shortest text, so 1.005 gives 1.01 and 2.50 gives 2.5.
        BigDecimal bd = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return bd.signum() == 0 ? "0" : bd.toPlainString();
    }
}
