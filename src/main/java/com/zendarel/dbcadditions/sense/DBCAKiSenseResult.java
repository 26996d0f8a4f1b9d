/*
 * Immutable outcome of one sense check: whether it is allowed, why, and the powers, capacity,
 * health, release and skill level behind the decision. Every BigInteger field is non-null and
 * non-negative, because the constructor replaces null or negative values with zero.
 */
package com.zendarel.dbcadditions.sense;

import java.math.BigInteger;

public final class DBCAKiSenseResult {
    /**
     * The service pairs ALLOWED with allowed true; each other reason names the check that denied.
     */
    public enum Reason {
        ALLOWED, NO_SKILL, OUT_OF_RANGE, ABOVE_CAPACITY, INVALID_TARGET
    }

    public final boolean allowed;
    public final Reason reason;
    public final BigInteger detectablePower;
    public final BigInteger maxKi;
    public final BigInteger sensorCapacity;
    public final BigInteger currentHealth;
    public final BigInteger maxHealth;
    public final int release;
    public final int skillLevel;

    /**
     * Package-private, so results can only be built inside this package.
     */
    DBCAKiSenseResult(boolean allowed,
                      Reason reason,
                      BigInteger detectablePower,
                      BigInteger maxKi,
                      BigInteger sensorCapacity,
                      BigInteger currentHealth,
                      BigInteger maxHealth,
                      int release,
                      int skillLevel) {
        this.allowed = allowed;
        this.reason = reason;
        this.detectablePower = safe(detectablePower);
        this.maxKi = safe(maxKi);
        this.sensorCapacity = safe(sensorCapacity);
        this.currentHealth = safe(currentHealth);
        this.maxHealth = safe(maxHealth);
        // Release and skill level are stored as given, without clamping.
        this.release = release;
        this.skillLevel = skillLevel;
    }

    private static BigInteger safe(BigInteger value) {
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }
}
