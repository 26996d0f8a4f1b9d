package com.zendarel.dbcadditions.compat.weight;

import com.zendarel.dbcadditions.utils.DBCABigFormat;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Bounds and formatting for training weight values.
 */
public final class DBCATrainingWeightLimits {
    private DBCATrainingWeightLimits() {}

    /** Lower bound and fallback for NaN, infinite or unparsable input. */
    public static final float MIN_WEIGHT = 0.1F;

    /** Upper bound (one quadrillion). */
    public static final float MAX_WEIGHT = 1_000_000_000_000_000.0F;

    /**
     * Clamps to [0.1, 1e15]; positive infinity maps to MIN_WEIGHT, not MAX_WEIGHT.
     */
    public static float sanitize(float weight) {
        if (Float.isNaN(weight) || Float.isInfinite(weight)) {
            return MIN_WEIGHT;
        }
        if (weight < MIN_WEIGHT) {
            return MIN_WEIGHT;
        }
        if (weight > MAX_WEIGHT) {
            return MAX_WEIGHT;
        }
        return weight;
    }

    /**
     * Sanitizes the first argument in place. Returns a new single-element array
     * holding the minimum when no arguments are given.
     */
    public static Object[] sanitizeArguments(Object[] values) {
        if (values == null || values.length == 0) {
            return new Object[]{MIN_WEIGHT};
        }

        Object raw = values[0];
        float parsed;
        try {
            // A null element turns into the text "null", fails to parse, and falls back to
            // MIN_WEIGHT.
            parsed = Float.parseFloat(String.valueOf(raw));
        } catch (RuntimeException ignored) {
            parsed = MIN_WEIGHT;
        }
        // Writes a Float into the caller's array; elements after index 0 are left as they are.
        values[0] = sanitize(parsed);
        return values;
    }

    public static String format(float weight) {
        float safe = sanitize(weight);
        // Float.toString keeps the short decimal form, so 0.1F formats as "0.1" rather than its
        // full binary expansion.
        BigDecimal value = new BigDecimal(Float.toString(safe));
        // Below 1000 trailing zeros are stripped, e.g. 2.50 gives "2.5". From 1000 up the fraction
        // is truncated, e.g. 1234.9 becomes 1234.
        if (value.abs().compareTo(BigDecimal.valueOf(1000L)) < 0) {
            return value.stripTrailingZeros().toPlainString();
        }

        BigInteger rounded = value.toBigInteger();
        return DBCABigFormat.format(rounded);
    }
}
