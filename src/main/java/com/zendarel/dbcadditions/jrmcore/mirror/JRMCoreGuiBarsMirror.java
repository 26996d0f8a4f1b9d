package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreClient;

import com.zendarel.dbcadditions.client.DBCAClientHealthCache;
import com.zendarel.dbcadditions.client.DBCAClientKiCache;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigInteger;

/**
 * Bignum-aware mirror of JRMCore GUI bar methods.
 *
 * This class provides BigInteger versions of bar rendering methods that work
 * with client-side caches.
 */
public class JRMCoreGuiBarsMirror {

    // =====================================================================
    // Client Cache Accessors - Get bignum values from client caches
    // =====================================================================

    /**
     * Get client's current health as BigInteger from cache or entity.
     */
    public static BigInteger getClientHealthBig() {
        // A cached current value of zero is accepted, because zero health is a real reading. Only
        // null or negative values fall through to DBCAHealth.
        BigInteger cache = DBCAClientHealthCache.getCurBody();
        if (cache != null && cache.signum() >= 0) {
            return cache;
        }
        // Fallback to entity
        return DBCAHealth.getCurBody(JRMCoreClient.mc.field_71439_g);
    }

    /**
     * Get client's max health as BigInteger from cache or entity.
     */
    public static BigInteger getClientMaxHealthBig() {
        BigInteger cache = DBCAClientHealthCache.getMaxBody();
        // Max must be strictly positive. A cached zero falls through to the DBCAHealth lookup, so
        // a zero max from the cache never reaches a bar divisor.
        if (cache != null && cache.signum() > 0) {
            return cache;
        }
        // Fallback to entity
        return DBCAHealth.getMaxBody(JRMCoreClient.mc.field_71439_g);
    }

    /**
     * Get client's current energy (ki) as BigInteger from cache or entity.
     */
    public static BigInteger getClientEnergyBig() {
        // As with health, zero current ki counts as valid and only null or negative falls back.
        BigInteger cache = DBCAClientKiCache.getCurKi();
        if (cache != null && cache.signum() >= 0) {
            return cache;
        }
        // Fallback to entity
        return DBCAKi.getCurKi(JRMCoreClient.mc.field_71439_g);
    }

    /**
     * Get client's max energy (ki) as BigInteger from cache or entity.
     */
    public static BigInteger getClientMaxEnergyBig() {
        // A cached zero max is rejected so the fallback gets a chance to supply a usable divisor.
        BigInteger cache = DBCAClientKiCache.getMaxKi();
        if (cache != null && cache.signum() > 0) {
            return cache;
        }
        // Fallback to entity
        return DBCAKi.getMaxKi(JRMCoreClient.mc.field_71439_g);
    }

    /**
     * Get client's current stamina as BigInteger from cache or entity.
     */
    public static BigInteger getClientStaminaBig() {
        // Stamina is read from DBCAClientHealthCache, not from the ki cache.
        BigInteger cache = DBCAClientHealthCache.getCurStamina();
        if (cache != null && cache.signum() >= 0) {
            return cache;
        }
        // Fallback to entity
        return DBCAStamina.getCurStamina(JRMCoreClient.mc.field_71439_g);
    }

    /**
     * Get client's max stamina as BigInteger from cache or entity.
     */
    public static BigInteger getClientMaxStaminaBig() {
        // A cached max must be strictly positive, the same rule as health and ki.
        BigInteger cache = DBCAClientHealthCache.getMaxStamina();
        if (cache != null && cache.signum() > 0) {
            return cache;
        }
        // Fallback to entity
        return DBCAStamina.getMaxStamina(JRMCoreClient.mc.field_71439_g);
    }

    // =====================================================================
    // Value normalization helpers
    // =====================================================================

    private static BigInteger bigCur(BigInteger cache, BigInteger fallback) {
        if (cache != null && cache.signum() >= 0) return cache;
        return fallback != null ? fallback : BigInteger.ZERO;
    }

    private static BigInteger bigMax(BigInteger cache, BigInteger fallback) {
        if (cache != null && cache.signum() > 0) return cache;
        return fallback != null && fallback.signum() > 0 ? fallback : BigInteger.ZERO;
    }

    // =====================================================================
    // Bar fill calculations
    // =====================================================================

    /**
     * Calculate filled pixels using explicit bignum values.
     *
     * @param pixels bar width in pixels
     * @param cur    current value
     * @param max    max value
     * @return filled pixels (0 to pixels)
     */
    public static int fillPixels(int pixels, BigInteger cur, BigInteger max) {
        // A missing or non-positive max draws a full bar, not an empty one. This check runs before
        // the cur check, so a zero max with zero cur still gives full width.
        if (max == null || max.signum() <= 0) return pixels;
        // Null, zero or negative current values draw nothing.
        if (cur == null || cur.signum() <= 0) return 0;
        // Since cur < max past this point, the quotient below is always less than pixels and fits
        // in a long.
        if (cur.compareTo(max) >= 0) return pixels;

        // Ratio = cur / max; clamp to [0,1]; return pixels * ratio
        BigInteger num = BigInteger.valueOf(pixels).multiply(cur); // pixels * cur
        // Integer division floors. For example, pixels=100, cur=1, max=3 gives 300/3 = 100/3 = 33
        // pixels.
        BigInteger filled = num.divide(max);                      // floor(pixels*cur/max)
        long v = filled.longValue();
        // These clamps keep the divided result within [0, pixels], so a negative pixels argument
        // yields 0 here.
        if (v < 0) return 0;
        if (v > pixels) return pixels;
        return (int) v;
    }

    /**
     * Calculate the empty part of a bar (0.0 to 1.0).
     */
    public static float barFillBig(BigInteger cur, BigInteger max) {
        BigInteger c = cur != null ? cur : BigInteger.ZERO;
        BigInteger m = max != null ? max : BigInteger.ZERO;
        // A non-positive max returns 1.0 (fully empty), which is the opposite of fillPixels, where
        // it means full.
        if (m.signum() <= 0) return 1.0f;

        // This ratio is done in double precision. The clamp handles cur above max and negative
        // cur. For example, cur=30, max=120 gives frac 0.25 and a return of 0.75.
        double frac = c.doubleValue() / m.doubleValue();
        frac = Math.max(0.0, Math.min(1.0, frac));
        // Returns (1.0 - frac)
        return (float) (1.0 - frac);
    }

    // =====================================================================
    // Display formatting for bar values
    // =====================================================================

    /**
     * Format bar value for tooltip/display using compact format.
     *
     * @param value The value to format
     * @return Formatted string
     */
    public static String formatForDisplay(BigInteger value) {
        if (value == null) return "0";
        return com.zendarel.dbcadditions.utils.DBCANumberFormat.formatCompact(value);
    }

    /**
     * Format full precision value for exact display.
     *
     * @param value The value to format
     * @return Full precision formatted string
     */
    public static String formatFull(BigInteger value) {
        if (value == null) return "0";
        return com.zendarel.dbcadditions.utils.DBCANumberFormat.full(value);
    }

    // =====================================================================
    // Bar rendering helpers
    // =====================================================================

    /**
     * Get appropriate color for health bar based on percentage.
     *
     * @param cur Current health
     * @param max Max health
     * @return Color code for bar rendering
     */
    public static int getHealthBarColor(BigInteger cur, BigInteger max) {
        // Values are plain 0xRRGGBB with no alpha byte. A missing max shows red.
        if (max == null || max.signum() <= 0) return 0xFF0000; // Red

        // A null cur counts as 0%, so it shows red.
        double percentage = cur != null ? cur.doubleValue() / max.doubleValue() : 0.0;

        // The thresholds are strict: exactly 50% is yellow and exactly 25% is red.
        if (percentage > 0.5) return 0x00FF00; // Green
        if (percentage > 0.25) return 0xFFFF00; // Yellow
        return 0xFF0000; // Red
    }

    /**
     * Get appropriate color for energy bar based on percentage.
     *
     * @param cur Current energy
     * @param max Max energy
     * @return Color code for bar rendering
     */
    public static int getEnergyBarColor(BigInteger cur, BigInteger max) {
        // A missing max returns the same blue as the 25–50% band.
        if (max == null || max.signum() <= 0) return 0x0000FF; // Blue

        double percentage = cur != null ? cur.doubleValue() / max.doubleValue() : 0.0;

        // The thresholds are strict: exactly 50% gives blue and exactly 25% gives navy.
        if (percentage > 0.5) return 0x00FFFF; // Cyan
        if (percentage > 0.25) return 0x0000FF; // Blue
        return 0x000080; // Navy
    }

    /**
     * Get appropriate color for stamina bar based on percentage.
     *
     * @param cur Current stamina
     * @param max Max stamina
     * @return Color code for bar rendering
     */
    public static int getStaminaBarColor(BigInteger cur, BigInteger max) {
        // A missing max returns the same magenta as the above-50% band.
        if (max == null || max.signum() <= 0) return 0xFF00FF; // Magenta

        double percentage = cur != null ? cur.doubleValue() / max.doubleValue() : 0.0;

        // The thresholds are strict: exactly 50% gives pink and exactly 25% gives purple.
        if (percentage > 0.5) return 0xFF00FF; // Magenta
        if (percentage > 0.25) return 0xFF0080; // Pink
        return 0x800080; // Purple
    }

    // =====================================================================
    // Calculation helpers
    // =====================================================================

    /**
     * Calculate health percentage for bar display.
     *
     * @param cur Current health
     * @param max Max health
     * @return Percentage (0.0 - 1.0)
     */
    public static double getHealthPercentage(BigInteger cur, BigInteger max) {
        // The result is not clamped. Cur above max yields more than 1.0, and negative cur yields
        // less than 0.
        if (max == null || max.signum() <= 0) return 0.0;
        return cur != null ? cur.doubleValue() / max.doubleValue() : 0.0;
    }

    /**
     * Calculate energy percentage for bar display.
     *
     * @param cur Current energy
     * @param max Max energy
     * @return Percentage (0.0 - 1.0)
     */
    public static double getEnergyPercentage(BigInteger cur, BigInteger max) {
        if (max == null || max.signum() <= 0) return 0.0;
        return cur != null ? cur.doubleValue() / max.doubleValue() : 0.0;
    }

    /**
     * Calculate stamina percentage for bar display.
     *
     * @param cur Current stamina
     * @param max Max stamina
     * @return Percentage (0.0 - 1.0)
     */
    public static double getStaminaPercentage(BigInteger cur, BigInteger max) {
        if (max == null || max.signum() <= 0) return 0.0;
        return cur != null ? cur.doubleValue() / max.doubleValue() : 0.0;
    }

    /**
     * Check if health is critically low (below 25%).
     *
     * @param cur Current value
     * @param max Max value
     * @return true if critically low
     */
    public static boolean isHealthCritical(BigInteger cur, BigInteger max) {
        // A missing or non-positive max gives 0.0 and so reports critical. Exactly 25% is not
        // critical.
        return getHealthPercentage(cur, max) < 0.25;
    }

    /**
     * Check if energy is critically low (below 25%).
     *
     * @param cur Current value
     * @param max Max value
     * @return true if critically low
     */
    public static boolean isEnergyCritical(BigInteger cur, BigInteger max) {
        return getEnergyPercentage(cur, max) < 0.25;
    }

    /**
     * Check if stamina is critically low (below 25%).
     *
     * @param cur Current value
     * @param max Max value
     * @return true if critically low
     */
    public static boolean isStaminaCritical(BigInteger cur, BigInteger max) {
        return getStaminaPercentage(cur, max) < 0.25;
    }

    // =====================================================================
    // Bar width calculations for different bar types
    // =====================================================================

    /**
     * Calculate health bar width in pixels.
     * @param maxWidth Maximum width of the bar
     * @param cur Current health
     * @param max Max health
     * @return Width in pixels
     */
    public static int getHealthBarWidth(int maxWidth, BigInteger cur, BigInteger max) {
        // This inherits fillPixels' rule that a non-positive max fills the whole width.
        return fillPixels(maxWidth, cur, max);
    }

    /**
     * Calculate energy bar width in pixels.
     * @param maxWidth Maximum width of the bar
     * @param cur Current energy
     * @param max Max energy
     * @return Width in pixels
     */
    public static int getEnergyBarWidth(int maxWidth, BigInteger cur, BigInteger max) {
        return fillPixels(maxWidth, cur, max);
    }

    /**
     * Calculate stamina bar width in pixels.
     * @param maxWidth Maximum width of the bar
     * @param cur Current stamina
     * @param max Max stamina
     * @return Width in pixels
     */
    public static int getStaminaBarWidth(int maxWidth, BigInteger cur, BigInteger max) {
        return fillPixels(maxWidth, cur, max);
    }
}
