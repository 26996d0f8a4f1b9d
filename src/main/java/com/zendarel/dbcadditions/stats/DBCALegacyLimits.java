package com.zendarel.dbcadditions.stats;

/**
 * Centralises extended stat ceiling assumptions.
 */
public final class DBCALegacyLimits {
    private DBCALegacyLimits() {
    }

    /**
     * Stock JRMC stat ceiling.
     */
    public static final int STOCK_JRMC_CAP = 1_000_000_000;

    /**
     * Effective per-value stat ceiling for DBCA-managed extended stats.
     */
    public static int jrmcLegacyStatCap() {
        return Integer.MAX_VALUE;
    }

    /**
     * A negative input gives 0. With the cap at Integer.MAX_VALUE, any non-negative value passes
     * through unchanged.
     */
    public static int lift(int vanillaLimit) {
        if (vanillaLimit < 0) {
            return 0;
        }
        return vanillaLimit < jrmcLegacyStatCap() ? vanillaLimit : jrmcLegacyStatCap();
    }

    /**
     * Same clamp as lift: a negative value gives 0, and any other value is returned unchanged.
     */
    public static int clampValue(int value) {
        if (value < 0) {
            return 0;
        }
        return value < jrmcLegacyStatCap() ? value : jrmcLegacyStatCap();
    }
}
