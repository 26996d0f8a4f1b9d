/*
 * BigDecimal helpers for stat arithmetic that treat nulls as zero, round to whole numbers by
 * truncation or half-up, and clamp results at zero.
 */
package com.zendarel.dbcadditions.stats;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public final class DBCAStatMath {
    public static final BigDecimal HUNDRED = new BigDecimal("100");
    public static final BigDecimal THOUSAND = new BigDecimal("1000");

    private DBCAStatMath() {
    }

    /**
     * Goes through Float.toString, so 0.1f becomes 0.1 instead of its full binary expansion.
     */
    public static BigDecimal decimal(float value) {
        return new BigDecimal(Float.toString(value));
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 1.2 stays exactly 1.2.
     */
    public static BigDecimal decimal(double value) {
        return BigDecimal.valueOf(value);
    }

    /**
     * Truncates toward zero, so 2.9 → 2 and -0.5 → 0; null arguments or a negative result give
     * zero. A call with a single BigDecimal resolves to this overload rather than the varargs one.
     */
    public static BigInteger multiplyDown(BigInteger value, BigDecimal multiplier) {
        if (value != null && multiplier != null) {
            BigDecimal result = (new BigDecimal(value)).multiply(multiplier);
            return nonNegative(result.setScale(0, RoundingMode.DOWN).toBigIntegerExact());
        } else {
            return BigInteger.ZERO;
        }
    }

    /**
     * Rounds half-up, so 2.5 → 3, otherwise behaving like multiplyDown.
     */
    public static BigInteger multiplyHalfUp(BigInteger value, BigDecimal multiplier) {
        if (value != null && multiplier != null) {
            BigDecimal result = (new BigDecimal(value)).multiply(multiplier);
            return nonNegative(result.setScale(0, RoundingMode.HALF_UP).toBigIntegerExact());
        } else {
            return BigInteger.ZERO;
        }
    }

    /**
     * A null value counts as zero, a null array leaves the value as it is, and any null factor
     * returns zero. Rounding happens once after all factors, so 10 × 0.15 × 2 = 3 rather than the
     * stepwise 1 × 2 = 2.
     */
    public static BigInteger multiplyDown(BigInteger value, BigDecimal... multipliers) {
        BigDecimal result = new BigDecimal(value == null ? BigInteger.ZERO : value);
        if (multipliers != null) {
            BigDecimal[] factors = multipliers;
            int factorCount = multipliers.length;

            for(int i = 0; i < factorCount; ++i) {
                BigDecimal multiplier = factors[i];
                if (multiplier == null) {
                    return BigInteger.ZERO;
                }

                result = result.multiply(multiplier);
            }
        }

        return nonNegative(result.setScale(0, RoundingMode.DOWN).toBigIntegerExact());
    }

    public static BigInteger addDecimalDown(BigInteger value, BigDecimal addition) {
        BigDecimal result = (new BigDecimal(value == null ? BigInteger.ZERO : value)).add(addition == null ? BigDecimal.ZERO : addition);
        return nonNegative(result.setScale(0, RoundingMode.DOWN).toBigIntegerExact());
    }

    /**
     * Null arguments are ignored and the result is never negative; two nulls give zero.
     */
    public static BigInteger max(BigInteger first, BigInteger second) {
        if (first == null) {
            return nonNegative(second);
        } else if (second == null) {
            return nonNegative(first);
        } else {
            return first.max(second).max(BigInteger.ZERO);
        }
    }

    public static BigInteger nonNegative(BigInteger value) {
        return value != null && value.signum() >= 0 ? value : BigInteger.ZERO;
    }
}
