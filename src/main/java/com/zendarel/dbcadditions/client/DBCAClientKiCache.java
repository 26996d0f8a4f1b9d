package com.zendarel.dbcadditions.client;

import java.math.BigInteger;

/**
 * Client-side cache for a player's current and max Ki values, as real
 * {@link java.math.BigInteger}s. getCurKiLong()/getMaxKiLong() saturate at
 * Long.MAX_VALUE for callers that need a long view.
 */
public final class DBCAClientKiCache {
    private DBCAClientKiCache() {}

    /**
     * Each field is read and written whole across threads, but cur and max are never updated
     * together.
     */
    private static volatile BigInteger curKi = BigInteger.ZERO;
    private static volatile BigInteger maxKi = BigInteger.ZERO;

    public static void updateKi(BigInteger cur, BigInteger max) {
        // Clamp negatives to zero.
        curKi = (cur != null ? cur.max(BigInteger.ZERO) : BigInteger.ZERO);
        maxKi = (max != null ? max.max(BigInteger.ZERO) : BigInteger.ZERO);
    }

    // -------------------------------------------------------------------------
    //  Narrow setters: each one keeps a stored value that already exceeds
    //  the range of its argument type.
    // -------------------------------------------------------------------------
    public static void setCurKi(int cur) {
        // Don't downgrade an already higher big value.
        if (curKi.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return;
        curKi = BigInteger.valueOf(Math.max(0, cur));
    }
    public static void setCurKi(long cur) {
        // This guard passes only when curKi exceeds Long.MAX_VALUE, a value only a BigInteger
        // setter can store.
        if (curKi.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) return;
        curKi = BigInteger.valueOf(Math.max(0L, cur));
    }
    public static void setCurKi(BigInteger cur) {
        // The BigInteger setters always overwrite. They are the only way to lower a value that the
        // narrow setters refuse to touch.
        curKi = (cur != null ? cur.max(BigInteger.ZERO) : BigInteger.ZERO);
    }

    public static void setMaxKi(int max) {
        if (maxKi.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return;
        maxKi = BigInteger.valueOf(Math.max(0, max));
    }
    public static void setMaxKi(long max) {
        if (maxKi.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) return;
        maxKi = BigInteger.valueOf(Math.max(0L, max));
    }
    public static void setMaxKi(BigInteger max) {
        maxKi = (max != null ? max.max(BigInteger.ZERO) : BigInteger.ZERO);
    }

    /** Returns the exact current Ki. */
    public static BigInteger getCurKi() { return curKi; }
    /** Returns the exact max Ki. */
    public static BigInteger getMaxKi() { return maxKi; }

    /** Returns curKi as a long, saturating at Long.MAX_VALUE. */
    public static long getCurKiLong() {
        return curKi.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : curKi.longValue();
    }
    /** Returns maxKi as a long, saturating at Long.MAX_VALUE. */
    public static long getMaxKiLong() {
        return maxKi.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : maxKi.longValue();
    }

    /** True when either value exceeds the 32-bit int ceiling. */
    public static boolean hasBigValues() {
        // The saturated long views keep this true for values past Long.MAX_VALUE.
        return getCurKiLong() > Integer.MAX_VALUE || getMaxKiLong() > Integer.MAX_VALUE;
    }

    /** Returns Ki percentage 0.0–1.0 for bar rendering, computed from the saturated long values. */
    public static float getKiPercent() {
        long max = getMaxKiLong();
        long cur = getCurKiLong();
        // A max of zero reads as full, so rendering never divides by zero.
        if (max <= 0L) return 1.0f;
        if (cur >= max) return 1.0f;
        if (cur <= 0L) return 0.0f;
        // For example, cur 1,000 and max 4,000 give 0.25.
        return (float) Math.max(0.0, Math.min(1.0, (double) cur / (double) max));
    }
}
