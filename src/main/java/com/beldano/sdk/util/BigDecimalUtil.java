/*
 * Divides and subtracts doubles through BigDecimal values built from their shortest decimal text.
 */
package com.beldano.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic without binary floating-point error.
 */
public class BigDecimalUtil {

    /**
     * v1 / v2 rounded half-up to scale decimal places.
     */
    public static double div(double v1, double v2, int scale) {
        // div(2, 3, 2) gives 0.67; a v2 of 0 throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double subDouble(double v1, double v2) {
        // subDouble(0.3, 0.1) gives 0.2 where plain doubles give 0.19999999999999998.
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
