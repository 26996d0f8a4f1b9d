package com.zendarel.dbcadditions.combat;

import java.math.BigInteger;

/** Pure math for translating legacy resource writes into exact values. */
public final class DBCAResourceMath {
    private DBCAResourceMath() {
    }

    /**
     * Translate a legacy int write back into the exact value. A request of
     * zero or less while the exact value is positive keeps the current value,
     * clamped to the maximum. Any other write applies the legacy delta to the
     * exact value, never going below zero, and clamps it to a positive maximum.
     */
    public static BigInteger translateLegacyWrite(BigInteger current, int mirroredBefore,
                                                  int requestedLegacy, BigInteger maximum) {
        // The delta is taken in long, so int extremes do not overflow. For example, current
        // 5,000,000, mirrored 1000 and requested 900 give 4,999,900. A null or zero maximum means
        // no cap.
        BigInteger before = current == null || current.signum() < 0 ? BigInteger.ZERO : current;
        // A zero-or-less legacy write cannot zero a positive exact value; it only clamps the
        // value.
        if (requestedLegacy <= 0 && before.signum() > 0) {
            BigInteger boundedMaximum = maximum == null || maximum.signum() < 0 ? BigInteger.ZERO : maximum;
            return boundedMaximum.signum() > 0 ? before.min(boundedMaximum) : before;
        }
        BigInteger delta = BigInteger.valueOf((long) requestedLegacy)
                .subtract(BigInteger.valueOf((long) mirroredBefore));
        BigInteger result = before.add(delta).max(BigInteger.ZERO);
        BigInteger boundedMaximum = maximum == null || maximum.signum() < 0 ? BigInteger.ZERO : maximum;
        return boundedMaximum.signum() > 0 ? result.min(boundedMaximum) : result;
    }
}
