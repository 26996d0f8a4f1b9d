package com.zendarel.dbcadditions.compat.gravity;

/**
 * Bounds for gravity values.
 */
public final class DBCAGravityLimits {
    private DBCAGravityLimits() {}

    /** Lower bound and fallback for NaN or infinite input. */
    public static final float MIN_GRAVITY = 1.0F;

    /** Upper bound (ten million). */
    public static final float MAX_GRAVITY = 10_000_000.0F;

    /**
     * Clamps to [1, 10,000,000]; e.g. 0.5 becomes 1.0. Positive infinity maps to MIN_GRAVITY, not
     * MAX_GRAVITY.
     */
    public static float sanitize(float gravity) {
        if (Float.isNaN(gravity) || Float.isInfinite(gravity)) {
            return MIN_GRAVITY;
        }
        if (gravity < MIN_GRAVITY) {
            return MIN_GRAVITY;
        }
        if (gravity > MAX_GRAVITY) {
            return MAX_GRAVITY;
        }
        return gravity;
    }
}
