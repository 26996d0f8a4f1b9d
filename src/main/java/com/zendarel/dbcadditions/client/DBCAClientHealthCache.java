/*
 * Holds the client's current and max body, energy and stamina as BigIntegers in volatile static
 * fields, so a write on one thread is visible to readers on another. Every setter clamps negatives
 * to zero and turns null into zero, so getters never return null or a negative value. The long
 * getters saturate at Long.MAX_VALUE, and hasBigValues and getHealthPercent are built on those
 * saturated views. Unlike DBCAClientKiCache, the narrow int and long setters here overwrite any
 * stored value, even a larger one.
 */
package com.zendarel.dbcadditions.client;

import java.math.BigInteger;

/**
 * Client-side cache for a player's current and max body, energy and stamina as real
 * {@link java.math.BigInteger}s.
 */
public final class DBCAClientHealthCache {
    private DBCAClientHealthCache() {}

    /**
     * Each field starts at zero and is replaced whole on every set.
     */
    private static volatile BigInteger curBody = BigInteger.ZERO;
    private static volatile BigInteger maxBody = BigInteger.ZERO;
    private static volatile BigInteger curEnergy = BigInteger.ZERO;
    private static volatile BigInteger maxEnergy = BigInteger.ZERO;
    private static volatile BigInteger curStamina = BigInteger.ZERO;
    private static volatile BigInteger maxStamina = BigInteger.ZERO;

    /**
     * Sets both body values together, but each is clamped on its own, so cur may still exceed max.
     */
    public static void updateHealth(BigInteger cur, BigInteger max) {
        curBody = (cur != null ? cur.max(BigInteger.ZERO) : BigInteger.ZERO);
        maxBody = (max != null ? max.max(BigInteger.ZERO) : BigInteger.ZERO);
    }

    /**
     * The int overloads cannot carry values above Integer.MAX_VALUE and replace whatever is
     * stored, including a larger big value.
     */
    public static void setCurBody(int cur) { curBody = BigInteger.valueOf(Math.max(0, cur)); }
    public static void setCurBody(BigInteger cur) { curBody = (cur != null ? cur.max(BigInteger.ZERO) : BigInteger.ZERO); }
    public static void setMaxBody(int max) { maxBody = BigInteger.valueOf(Math.max(0, max)); }
    public static void setMaxBody(BigInteger max) { maxBody = (max != null ? max.max(BigInteger.ZERO) : BigInteger.ZERO); }

    public static BigInteger getCurBody() { return curBody; }
    public static BigInteger getMaxBody() { return maxBody; }

    /**
     * Values above Long.MAX_VALUE read as Long.MAX_VALUE; because stored values are never
     * negative, longValue cannot wrap here.
     */
    public static long getCurBodyLong() {
        return curBody.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : curBody.longValue();
    }

    public static long getMaxBodyLong() {
        return maxBody.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : maxBody.longValue();
    }

    /** True once any resource stat has grown past the 32-bit int ceiling (~2.1B). */
    public static boolean hasBigValues() {
        // Compares the saturated longs, so 2147483647 does not count as big while 2147483648 does.
        return getCurBodyLong() > Integer.MAX_VALUE
            || getMaxBodyLong() > Integer.MAX_VALUE
            || getCurEnergyLong() > Integer.MAX_VALUE
            || getMaxEnergyLong() > Integer.MAX_VALUE
            || getCurStaminaLong() > Integer.MAX_VALUE
            || getMaxStaminaLong() > Integer.MAX_VALUE;
    }

    /** Returns health percentage 0.0–1.0, computed from the saturated long values. */
    public static float getHealthPercent() {
        long max = getMaxBodyLong();
        long cur = getCurBodyLong();
        // A max of zero, the state before any update, reads as full instead of dividing by zero.
        if (max <= 0L) return 1.0f;
        // Cur can exceed max because the setters do not tie the two together, so the result is
        // capped at 1.0.
        if (cur >= max) return 1.0f;
        if (cur <= 0L) return 0.0f;
        // Example: cur 250 and max 1000 give 0.25. When both exceed the long range, both saturate
        // to the same value and the result reads as 1.0.
        return (float) Math.max(0.0, Math.min(1.0, (double) cur / (double) max));
    }

    // ── Energy ──────────────────────────────────────────────────────────────
    public static BigInteger getCurEnergy() { return curEnergy; }
    public static BigInteger getMaxEnergy() { return maxEnergy; }
    public static long getCurEnergyLong() {
        return curEnergy.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : curEnergy.longValue();
    }
    public static long getMaxEnergyLong() {
        return maxEnergy.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : maxEnergy.longValue();
    }
    /**
     * The long overloads take the full 64-bit range, clamped below at zero like the int and
     * BigInteger forms.
     */
    public static void setCurEnergy(long v) { curEnergy = BigInteger.valueOf(Math.max(0L, v)); }
    public static void setCurEnergy(int v) { curEnergy = BigInteger.valueOf(Math.max(0, v)); }
    public static void setCurEnergy(BigInteger v) { curEnergy = v != null ? v.max(BigInteger.ZERO) : BigInteger.ZERO; }
    public static void setMaxEnergy(long v) { maxEnergy = BigInteger.valueOf(Math.max(0L, v)); }
    public static void setMaxEnergy(int v) { maxEnergy = BigInteger.valueOf(Math.max(0, v)); }
    public static void setMaxEnergy(BigInteger v) { maxEnergy = v != null ? v.max(BigInteger.ZERO) : BigInteger.ZERO; }

    // ── Stamina ─────────────────────────────────────────────────────────────
    public static BigInteger getCurStamina() { return curStamina; }
    public static BigInteger getMaxStamina() { return maxStamina; }
    public static long getCurStaminaLong() {
        return curStamina.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : curStamina.longValue();
    }
    public static long getMaxStaminaLong() {
        return maxStamina.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : maxStamina.longValue();
    }
    public static void setCurStamina(long v) { curStamina = BigInteger.valueOf(Math.max(0L, v)); }
    public static void setCurStamina(int v) { curStamina = BigInteger.valueOf(Math.max(0, v)); }
    public static void setCurStamina(BigInteger v) { curStamina = v != null ? v.max(BigInteger.ZERO) : BigInteger.ZERO; }
    public static void setMaxStamina(long v) { maxStamina = BigInteger.valueOf(Math.max(0L, v)); }
    public static void setMaxStamina(int v) { maxStamina = BigInteger.valueOf(Math.max(0, v)); }
    public static void setMaxStamina(BigInteger v) { maxStamina = v != null ? v.max(BigInteger.ZERO) : BigInteger.ZERO; }
}
