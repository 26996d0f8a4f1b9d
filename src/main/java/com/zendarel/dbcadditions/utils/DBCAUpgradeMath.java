/*
 * Maps a training mode to a point count, ten to the power of the mode from 1 up to 10^14, and
 * checks and prices those counts. Modes outside the table give zero, which the cost code treats as
 * nothing to charge.
 */
package com.zendarel.dbcadditions.utils;

import java.math.BigInteger;

public final class DBCAUpgradeMath {
    /**
     * Highest valid mode, the last index of the quantity table.
     */
    public static final int MAX_MODE = 14;
    public static final int MAX_INT_QUANTITY = 100_000_000;

    public static final BigInteger MAX_QUANTITY = new BigInteger("100000000000000");

    /**
     * The index is the mode and entry i is 10^i, so the array has MAX_MODE + 1 entries.
     */
    private static final BigInteger[] QUANTITIES = new BigInteger[]{
            BigInteger.ONE, BigInteger.TEN, BigInteger.valueOf(100L), BigInteger.valueOf(1_000L),
            BigInteger.valueOf(10_000L), BigInteger.valueOf(100_000L), BigInteger.valueOf(1_000_000L),
            BigInteger.valueOf(10_000_000L), BigInteger.valueOf(100_000_000L), BigInteger.valueOf(1_000_000_000L),
            new BigInteger("10000000000"), new BigInteger("100000000000"), new BigInteger("1000000000000"),
            new BigInteger("10000000000000"), MAX_QUANTITY
    };

    private DBCAUpgradeMath() {
    }

    public static int quantityForMode(int mode) {
        BigInteger quantity = quantityBigForMode(mode);
        // Modes 10 and above exceed Integer.MAX_VALUE and are clamped to it; mode 9
        // (1,000,000,000) still fits.
        if (quantity.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
            return Integer.MAX_VALUE;
        }
        return quantity.intValue();
    }

    public static BigInteger quantityBigForMode(int mode) {
        if (mode < 0 || mode >= QUANTITIES.length) {
            return BigInteger.ZERO;
        }
        return QUANTITIES[mode];
    }

    public static boolean isSupportedQuantity(int quantity) {
        return isSupportedQuantity(BigInteger.valueOf(quantity));
    }

    public static boolean isSupportedQuantity(BigInteger quantity) {
        if (quantity == null) {
            return false;
        }
        // Only exact table values count, so quantities such as 50 or 200 are rejected.
        for (BigInteger value : QUANTITIES) {
            if (value.equals(quantity)) {
                return true;
            }
        }
        return false;
    }

    public static BigInteger totalCost(BigInteger unitCost, int quantity) {
        return totalCost(unitCost, BigInteger.valueOf(quantity));
    }

    public static BigInteger totalCost(BigInteger unitCost, BigInteger quantity) {
        // A flat unit cost times the quantity; a missing or non-positive input, or a quantity
        // above 10^14, gives zero.
        if (unitCost == null || unitCost.signum() <= 0 || quantity == null || quantity.signum() <= 0 || quantity.compareTo(MAX_QUANTITY) > 0) {
            return BigInteger.ZERO;
        }
        return unitCost.multiply(quantity);
    }
}
