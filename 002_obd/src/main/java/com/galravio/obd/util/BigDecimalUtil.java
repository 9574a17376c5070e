/*
 * Double arithmetic routed through BigDecimal.valueOf, which uses each double's shortest decimal
 * string, so add(0.1, 0.2) returns 0.3 rather than 0.30000000000000004.
 */
package com.galravio.obd.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * double的精确运算
 */
public class BigDecimalUtil {
    /**
     * Digits kept after the point when div gets no scale.
     */
    private static final int DEF_DIV_SCALE = 10;

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double add(double v1, double v2, int scale) {
        // Rounds half up: add(1.005, 0, 2) gives 1.01.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double div(double v1, double v2) {
        return div(v1, v2, DEF_DIV_SCALE);
    }

    public static double div(double v1, double v2, int scale) {
        // div(2, 3, 2) gives 0.67; a zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
