/*
 * Arithmetic for sense checks on BigInteger values: detectablePower scales a Max Ki by a release
 * percent, sensorCapacity grows an observer's power by a per-skill-level factor, and
 * withinCapacity compares a target's power with that capacity. A null input counts as zero in
 * every method.
 */
package com.zendarel.dbcadditions.sense;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public final class DBCAKiSenseMath {
    private static final BigInteger HUNDRED = BigInteger.valueOf(100L);

    private DBCAKiSenseMath() {}

    /** Ki signature = Max Ki * Release / 100, rounded down, non-negative. */
    public static BigInteger detectablePower(BigInteger maxKi, int release) {
        BigInteger ki = maxKi == null || maxKi.signum() < 0 ? BigInteger.ZERO : maxKi;
        // Release is clamped to 0..150, so a signature can reach 1.5 times Max Ki; e.g. Max Ki
        // 1000 at release 120 gives 1000*120/100 = 1200, and release 200 is treated as 150.
        int boundedRelease = Math.max(0, Math.min(150, release));
        return ki.multiply(BigInteger.valueOf(boundedRelease)).divide(HUNDRED);
    }

    /** Observer capability = detectable power * (1 + skillLevel * capacityPerLevel), rounded down. */
    public static BigInteger sensorCapacity(BigInteger observerPower,
                                            int skillLevel,
                                            BigDecimal capacityPerLevel) {
        BigInteger power = observerPower == null || observerPower.signum() < 0
            ? BigInteger.ZERO : observerPower;
        int level = Math.max(0, skillLevel);
        BigDecimal perLevel = capacityPerLevel == null || capacityPerLevel.signum() < 0
            ? BigDecimal.ZERO : capacityPerLevel;
        // Example: power 1200, level 3 and perLevel 0.5 give a multiplier of 2.5 and a capacity of
        // 3000; at level 0 the multiplier is 1, so capacity equals power.
        BigDecimal multiplier = BigDecimal.ONE.add(perLevel.multiply(BigDecimal.valueOf(level)));
        // Truncating to scale 0 first lets toBigIntegerExact succeed, since no fractional part is
        // left.
        return new BigDecimal(power)
            .multiply(multiplier)
            .setScale(0, RoundingMode.DOWN)
            .toBigIntegerExact()
            .max(BigInteger.ZERO);
    }

    /**
     * Equal values pass; a null on either side counts as zero, so a null target fits any
     * non-negative capacity.
     */
    public static boolean withinCapacity(BigInteger targetPower, BigInteger sensorCapacity) {
        BigInteger target = targetPower == null ? BigInteger.ZERO : targetPower;
        BigInteger capacity = sensorCapacity == null ? BigInteger.ZERO : sensorCapacity;
        return target.compareTo(capacity) <= 0;
    }
}
