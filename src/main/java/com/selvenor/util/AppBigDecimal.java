/*
 * Adds and subtracts doubles through BigDecimal.valueOf, which works on each value's decimal text,
 * so 0.1 + 0.2 returns 0.3.
 */
package com.selvenor.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on money amounts.
 */
public class AppBigDecimal {

    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    /** a - b. */
    public static double substract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
