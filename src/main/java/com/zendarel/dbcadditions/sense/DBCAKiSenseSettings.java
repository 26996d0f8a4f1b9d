/*
 * Holds the sense options read from a Forge Configuration: threshold mode, maximum range and
 * capacity per skill level. Until load runs, the defaults are off, 35 and 1. load writes each
 * option's comment, bounds the value and stores it in a volatile field, which the service reads
 * through the getters without locking.
 */
package com.zendarel.dbcadditions.sense;

import java.math.BigDecimal;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

public final class DBCAKiSenseSettings {
    public static final String CATEGORY = "SenseKi";

    private static volatile boolean thresholdEnabled = false;
    private static volatile int maximumRange = 35;
    private static volatile BigDecimal capacityPerSkillLevel = BigDecimal.ONE;

    private DBCAKiSenseSettings() {}

    /**
     * synchronized keeps two loads from running at once; the getters read the volatile fields
     * without taking the lock.
     */
    public static synchronized void load(Configuration config) {
        if (config == null) throw new IllegalArgumentException("config");

        Property threshold = config.get(CATEGORY, "Power Threshold Enabled", false);
        threshold.comment = "If true, a sensor can only detect power up to its BigInteger capacity. Default false preserves JRMCore lock-on behavior.";
        thresholdEnabled = threshold.getBoolean(false);

        Property range = config.get(CATEGORY, "Maximum Range", 35);
        range.comment = "Maximum server-authoritative Sense Ki range in blocks. Default: 35.";
        // Range is clamped to 1..512 blocks; e.g. 0 becomes 1 and 1000 becomes 512.
        maximumRange = Math.max(1, Math.min(512, range.getInt(35)));

        Property capacity = config.get(CATEGORY, "Capacity Per Skill Level", "1.0");
        capacity.comment = "When threshold mode is enabled: capacity = observer detectable power * (1 + skill level * this value).";
        // Negative or unparsable text falls back to 1; e.g. "-2" or "abc" gives 1, while "0.25" is
        // kept.
        capacityPerSkillLevel = parseNonNegative(capacity.getString(), BigDecimal.ONE);
        // Writes the normalised text back only when it differs, so the config shows the value in
        // use; e.g. " 0.5 " is rewritten as "0.5", and "abc" as "1".
        if (!capacityPerSkillLevel.toPlainString().equals(capacity.getString())) {
            capacity.set(capacityPerSkillLevel.toPlainString());
        }
    }

    public static boolean isThresholdEnabled() { return thresholdEnabled; }
    public static int getMaximumRange() { return maximumRange; }
    public static BigDecimal getCapacityPerSkillLevel() { return capacityPerSkillLevel; }

    /**
     * Returns the fallback for negative or malformed input; zero is accepted.
     */
    private static BigDecimal parseNonNegative(String raw, BigDecimal fallback) {
        try {
            BigDecimal value = new BigDecimal(raw == null ? "" : raw.trim());
            return value.signum() < 0 ? fallback : value;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}
