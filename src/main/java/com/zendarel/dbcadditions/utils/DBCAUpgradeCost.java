/*
 * Prices attribute training in training points from the six attribute values, weighted by the core
 * config's per-attribute multipliers into a single base. A multi-point charge turns a mode into a
 * step count and sums the per-point cost for points base+1 through base+steps in closed form,
 * using the floor-sum helpers. It stops charging where the base would reach the weighted total of
 * the configured attribute maximums. Single-point costs ask the core's cost methods first and fall
 * back to extrapolation. Config and core reads are wrapped, so a failure yields zero or a default
 * instead of an exception.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.attributes.AttributeLimits;
import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;

import java.lang.reflect.Method;
import java.math.BigInteger;

/**
 * Fast DBC-compatible cost helpers for DBC training.
 *
 * <p>Single-point costs prefer the core's own cost methods, looked up by reflection
 * (attrCstNew(BigInteger), then attrCstE(long)). Multi-point costs use a closed-form
 * sum of the per-point cost formula instead of looping over every single training
 * point. Multi-point training still charges every point from the current total to
 * the new total; only the Java evaluation is optimized.</p>
 */
public final class DBCAUpgradeCost {
    private DBCAUpgradeCost() {
    }

    public static int stepsForMode(int mode) {
        return DBCAUpgradeMath.quantityForMode(mode);
    }

    public static BigInteger stepsBigForMode(int mode) {
        return DBCAUpgradeMath.quantityBigForMode(mode);
    }

    /**
     * Clamps the exact cost into a long: zero when nothing is owed, Long.MAX_VALUE when the sum is
     * too large for a long.
     */
    public static long attributeUpgradeCostLong(int[] attrs, int mode) {
        BigInteger exact = attributeUpgradeCostBig(attrs, mode);
        if (exact.signum() <= 0) {
            return 0L;
        }
        BigInteger max = BigInteger.valueOf(Long.MAX_VALUE);
        return exact.compareTo(max) > 0 ? Long.MAX_VALUE : exact.longValue();
    }

    /**
     * Float weighted sum of the first six attributes that skips non-positive multipliers. It
     * returns 2,000,000,000 as soon as the running total reaches that value or is not positive
     * after a term is added. It returns 0 if anything throws, such as an array shorter than six,
     * and otherwise truncates the total to int.
     */
    private static int attributeCostAboveLimit(int[] attributes) {
        if (attributes == null) {
            return 0;
        }

        long maxTP = 2000000000L;
        float result = 0.0f;

        try {
            for (int i = 0; i < 6; i++) {
                float multi = JRMCoreConfig.AttributeUpgradeCost_AttributeMulti[i];
                if (multi <= 0.0f) {
                    continue;
                }

                result += attributes[i] * multi;
                if (result >= maxTP || result <= 0.0f) {
                    return (int) maxTP;
                }
            }
        } catch (Throwable ignored) {
            return 0;
        }

        return (int) result;
    }

    public static long attributeCostAboveLimitBI(BigInteger[] attrs) {
        BigInteger result = attributeCostAboveLimitBig(attrs);
        if (result.signum() <= 0) {
            return 0L;
        }

        return result.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : result.longValue();
    }

    /**
     * Multipliers are rounded to thousandths so the sum stays exact. A multiplier of 1.5 becomes
     * 1500, so an attribute of 10 contributes 15000, and the floor division by 1000 gives 15. Null
     * and negative entries count as zero, and any failure, such as a shorter multiplier array,
     * yields zero.
     */
    private static BigInteger attributeCostAboveLimitBig(BigInteger[] attrs) {
        if (attrs == null || attrs.length < 6) {
            return BigInteger.ZERO;
        }

        BigInteger weighted = BigInteger.ZERO;
        try {
            for (int i = 0; i < 6; i++) {
                float multi = JRMCoreConfig.AttributeUpgradeCost_AttributeMulti[i];
                if (multi <= 0.0f) {
                    continue;
                }

                BigInteger attribute = attrs[i] == null ? BigInteger.ZERO : attrs[i].max(BigInteger.ZERO);
                weighted = weighted.add(attribute.multiply(BigInteger.valueOf(Math.round(multi * 1000.0f))));
            }
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }

        return weighted.divide(BigInteger.valueOf(1000L));
    }

    /**
     * Single-point cost: tries the core's int cost first, then its extended cost methods,
     * and finally extrapolates from the previous point's cost.
     */
    public static long attributePointCostLong(long value, long lastPointCost, long lastDelta) {
        // attrCst takes an int, so the core is only asked for values that fit; a non-positive
        // answer or a throw falls through to the extended lookup.
        if (value <= Integer.MAX_VALUE) {
            try {
                int vanillaCost = JRMCoreH.attrCst((int) value);
                if (vanillaCost > 0) {
                    return vanillaCost;
                }
            } catch (Throwable ignored) {
            }
        }

        long extended = dbca_tryExtendedCoreCost(value);
        if (extended > 0L) {
            return extended;
        }

        // With no previous cost given, the cost of the point before plus one is used, e.g. a cost
        // of 500 for value-1 gives 501.
        if (lastPointCost <= 0L && value > 1L) {
            long prev = dbca_tryExtendedCoreCost(value - 1L);
            if (prev > 0L) {
                return prev + 1L;
            }
        }

        if (lastPointCost > 0L) {
            // Extrapolates with a step of at least 1: a previous cost of 500 with delta 0 gives
            // 501. A sum that wraps past Long.MAX_VALUE comes out smaller than the previous cost
            // and saturates instead.
            long delta = Math.max(1L, lastDelta);
            long next = lastPointCost + delta;
            if (next < lastPointCost) {
                return Long.MAX_VALUE;
            }
            return next;
        }

        // Zero tells the caller that no cost could be determined.
        return 0L;
    }

    /**
     * Looks the core methods up by reflection, attrCstNew(BigInteger) first with its result
     * clamped to a long, then attrCstE(long). getMethod throws for a missing method; that is
     * caught, so the lookup moves on. A throw, a non-numeric result or a non-positive value all
     * end in 0.
     */
    private static long dbca_tryExtendedCoreCost(long value) {
        try {
            Method m = JRMCoreH.class.getMethod("attrCstNew", BigInteger.class);
            Object out = m.invoke(null, BigInteger.valueOf(value));
            if (out instanceof BigInteger) {
                BigInteger v = (BigInteger) out;
                if (v.signum() > 0) {
                    BigInteger max = BigInteger.valueOf(Long.MAX_VALUE);
                    return v.compareTo(max) > 0 ? Long.MAX_VALUE : v.longValue();
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Method m = JRMCoreH.class.getMethod("attrCstE", long.class);
            Object out = m.invoke(null, value);
            if (!(out instanceof Number)) {
                return 0L;
            }
            long v = ((Number) out).longValue();
            return v <= 0L ? 0L : v;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    public static BigInteger attributeUpgradeCostBig(int[] attrs, int mode) {
        // An unknown mode maps to zero steps, which yields zero cost.
        return attributeUpgradeCostBigForSteps(attrs, stepsBigForMode(mode));
    }

    public static BigInteger attributeUpgradeCostBigForSteps(int[] attrs, int steps) {
        return attributeUpgradeCostBigForSteps(attrs, BigInteger.valueOf(steps));
    }

    public static BigInteger attributeUpgradeCostBigForSteps(int[] attrs, BigInteger steps) {
        if (attrs == null) {
            return BigInteger.ZERO;
        }

        BigInteger[] exact = new BigInteger[attrs.length];
        // Negative attribute values are clamped to zero before weighting.
        for (int i = 0; i < attrs.length; i++) {
            exact[i] = BigInteger.valueOf(Math.max(0, attrs[i]));
        }

        return attributeUpgradeCostBigForSteps(exact, steps);
    }

    public static BigInteger attributeUpgradeCostBigForSteps(BigInteger[] attrs, BigInteger steps) {
        // Zero, negative or oversized step counts cost nothing, and so does a zero base, e.g. when
        // every attribute is zero.
        if (attrs == null || steps == null || steps.signum() <= 0 || steps.compareTo(DBCAUpgradeMath.MAX_QUANTITY) > 0) {
            return BigInteger.ZERO;
        }

        BigInteger base = attributeCostAboveLimitBig(attrs);
        if (base.signum() <= 0) {
            return BigInteger.ZERO;
        }

        return dbca_sumPerPointCostBig(base, steps);
    }

    /**
     * Closed-form sum of the per-point cost from base+1 to base+steps.
     * It covers the minimum-cost tier, the linearly scaled tier and the capped-TP tier.
     */
    private static BigInteger dbca_sumPerPointCostBig(long base, long steps) {
        return dbca_sumPerPointCostBig(BigInteger.valueOf(base), BigInteger.valueOf(steps));
    }

    /**
     * The per-point cost summed here is floor(i*(atcm+1000)/1000) - startMinus while point i is
     * below startMinus, and floor(i*atcm/1000) from then on. Points before the formula reaches the
     * minimum cost the minimum, and points from where it reaches the cap cost the cap. Each region
     * is summed as a block instead of point by point.
     */
    private static BigInteger dbca_sumPerPointCostBig(BigInteger base, BigInteger steps) {
        final BigInteger scale = BigInteger.valueOf(1000L);
        long atcmS;
        int startMinus;
        int costMin;
        BigInteger maxTp;
        try {
            // atcm is kept in thousandths, e.g. 1.6 becomes 1600; if any config read throws,
            // built-in defaults replace all four values.
            atcmS = Math.round(JRMCoreConfig.atcm * (double) scale.longValue());
            startMinus = JRMCoreConfig.AttributeUpgradeCost_StartMinus;
            costMin = JRMCoreConfig.AttributeUpgradeCost_Min;
            maxTp = dbca_maximumUpgradeCost();
        } catch (Throwable ignored) {
            atcmS = 1600L;
            startMinus = 140;
            costMin = 16;
            maxTp = BigInteger.valueOf(2000000000L);
        }

        // Clamping atcm to 1..1,000,000 keeps every divisor below positive.
        long atcm = atcmS <= 0L ? 1L : atcmS;
        if (atcm > 1000000L) {
            atcm = 1000000L;
        }
        final int safeStartMinus = startMinus < 0 ? 0 : startMinus;
        final int safeCostMin = costMin < 0 ? 0 : costMin;
        BigInteger minimumCost = BigInteger.valueOf(safeCostMin);
        // The cap is never below the minimum, so the flat-minimum, linear and capped regions stay
        // in order.
        BigInteger safeMaxTp = maxTp;
        if (safeMaxTp.compareTo(minimumCost) < 0) {
            safeMaxTp = minimumCost;
        }

        // Points at or beyond the weighted attribute maximum are never charged, and the charged
        // range is x to limitX inclusive. With base 100, steps 10 and a limit of 105, only points
        // 101 to 104 are charged.
        BigInteger limitTotal = dbca_limitTotal();
        if (limitTotal.signum() > 0 && base.compareTo(limitTotal) >= 0) {
            return BigInteger.ZERO;
        }

        BigInteger x = base.add(BigInteger.ONE);
        BigInteger end = base.add(steps);
        BigInteger limitX = limitTotal.subtract(BigInteger.ONE);
        if (end.compareTo(limitX) < 0) {
            limitX = end;
        }
        if (x.compareTo(limitX) > 0) {
            return BigInteger.ZERO;
        }

        BigInteger total = BigInteger.ZERO;

        final BigInteger startMinusBig = BigInteger.valueOf(safeStartMinus);
        final BigInteger xMin;
        // xMin is the first point whose formula reaches the minimum cost. With atcm 1600,
        // startMinus 140 and a minimum of 16, ceil(156000/2600) = 60. Point 60 costs floor(156) -
        // 140 = 16, while point 59 would only give 13.
        if (x.compareTo(startMinusBig) < 0) {
            xMin = dbca_ceilDivBig(startMinusBig.add(minimumCost).multiply(scale), BigInteger.valueOf(atcm).add(scale));
        } else {
            xMin = dbca_ceilDivBig(minimumCost.multiply(scale), BigInteger.valueOf(atcm));
        }
        // Points before xMin are charged the flat minimum, stopping at limitX.
        if (x.compareTo(xMin) < 0) {
            BigInteger n = xMin.min(limitX.add(BigInteger.ONE)).subtract(x);
            if (n.signum() > 0) {
                total = total.add(minimumCost.multiply(n));
                x = xMin;
            }
        }
        if (x.compareTo(limitX) > 0) {
            return total;
        }

        final BigInteger xTp;
        // xTp is the first point whose formula reaches the cap. It comes from the lower-tier
        // formula when that lands below startMinus, otherwise from the upper one. With atcm 1600
        // and a cap of 2,000,000,000 it is ceil(2e12/1600) = 1,250,000,000.
        final BigInteger xTpA = dbca_ceilDivBig(safeMaxTp.add(startMinusBig).multiply(scale), BigInteger.valueOf(atcm).add(scale));
        if (xTpA.compareTo(startMinusBig) < 0) {
            xTp = xTpA;
        } else {
            xTp = dbca_ceilDivBig(safeMaxTp.multiply(scale), BigInteger.valueOf(atcm));
        }

        if (x.compareTo(xTp) < 0) {
            // Linear points run up to the last point before the cap, split at startMinus. The
            // first part uses slope atcm+1000 minus startMinus per point; the rest uses slope atcm
            // with no offset.
            BigInteger upper = xTp.min(limitX.add(BigInteger.ONE)).subtract(BigInteger.ONE);
            if (x.compareTo(upper) <= 0) {
                BigInteger startA = x;
                BigInteger endA = startMinusBig.subtract(BigInteger.ONE).min(upper);
                if (startA.compareTo(endA) <= 0) {
                    total = total.add(dbca_floorSumRangeBig(startA, endA, BigInteger.valueOf(atcm).add(scale), scale, startMinusBig.negate()));
                    x = endA.add(BigInteger.ONE);
                }
                if (x.compareTo(upper) <= 0) {
                    total = total.add(dbca_floorSumRangeBig(x, upper, BigInteger.valueOf(atcm), scale, BigInteger.ZERO));
                    x = upper.add(BigInteger.ONE);
                }
            }
        }

        // Any points left up to limitX are charged the cap each.
        if (x.compareTo(limitX) <= 0) {
            total = total.add(safeMaxTp.multiply(limitX.subtract(x).add(BigInteger.ONE)));
        }

        return total;
    }

    /**
     * Rounds up with (a+b-1)/b, e.g. 156000 and 2600 give 60. A non-positive divisor counts as 1
     * and a non-positive numerator gives 0.
     */
    private static BigInteger dbca_ceilDivBig(BigInteger a, BigInteger b) {
        if (b.signum() <= 0) {
            b = BigInteger.ONE;
        }
        if (a.signum() <= 0) {
            return BigInteger.ZERO;
        }
        return a.add(b).subtract(BigInteger.ONE).divide(b);
    }

    /**
     * Sums floor(slope*i/div) + offset for i from a to b by shifting to i = a + j. The floor sum
     * then sees intercept slope*a and n = b-a+1 terms, and an empty range sums to zero.
     */
    private static BigInteger dbca_floorSumRangeBig(BigInteger a, BigInteger b, BigInteger slope, BigInteger div, BigInteger offset) {
        BigInteger n = b.subtract(a).add(BigInteger.ONE);
        if (n.signum() <= 0) {
            return BigInteger.ZERO;
        }

        BigInteger sum = dbca_floorSumBig(n, div, slope, slope.multiply(a));
        if (offset.signum() != 0) {
            sum = sum.add(offset.multiply(n));
        }
        return sum;
    }

    /**
     * Sum of floor((a*i+b)/m) for i from 0 to n-1, reduced like Euclid's algorithm so it needs
     * only logarithmically many rounds. Whole multiples of m in a add n(n-1)/2 times a/m, and in b
     * add n times b/m. The remaining lattice points are then recounted with a and m swapped. It
     * needs m positive and a, b non-negative, which the callers meet with m = 1000.
     */
    private static BigInteger dbca_floorSumBig(BigInteger n, BigInteger m, BigInteger a, BigInteger b) {
        BigInteger ans = BigInteger.ZERO;
        BigInteger y;
        while (true) {
            if (a.compareTo(m) >= 0) {
                ans = ans.add(n.multiply(n.subtract(BigInteger.ONE)).divide(BigInteger.valueOf(2L)).multiply(a.divide(m)));
                a = a.mod(m);
            }
            if (b.compareTo(m) >= 0) {
                ans = ans.add(n.multiply(b.divide(m)));
                b = b.mod(m);
            }
            y = a.multiply(n).add(b);
            if (y.compareTo(m) < 0) {
                break;
            }
            n = y.divide(m);
            b = y.mod(m);
            BigInteger t = m;
            m = a;
            a = t;
        }
        return ans;
    }

    /**
     * Weighted total of the configured maxima, rounded the same way as the base, i.e. the base
     * reached with every attribute at its maximum. Null limits use the default maximum for each
     * attribute, and any failure returns Long.MAX_VALUE so nothing is cut off.
     */
    private static BigInteger dbca_limitTotal() {
        try {
            AttributeLimits limits = DBCAAttributeConfig.getLimits();
            BigInteger weightedMaximum = BigInteger.ZERO;
            BigInteger scale = BigInteger.valueOf(1000L);
            for (DBCAAttribute attribute : DBCAAttribute.values()) {
                float multi = JRMCoreConfig.AttributeUpgradeCost_AttributeMulti[attribute.getId()];
                if (multi <= 0.0f) {
                    continue;
                }

                BigInteger maximum = limits == null ? AttributeLimits.DEFAULT_MAXIMUM : limits.get(attribute);
                weightedMaximum = weightedMaximum.add(maximum.multiply(BigInteger.valueOf(Math.round(multi * 1000.0f))));
            }
            return weightedMaximum.divide(scale);
        } catch (Throwable ignored) {
            return BigInteger.valueOf(Long.MAX_VALUE);
        }
    }

    /**
     * The per-point cap is the STR limit if positive, else the global attribute cap if positive,
     * else the core's max TP; a throw in either config lookup moves on to the next source.
     */
    private static BigInteger dbca_maximumUpgradeCost() {
        try {
            AttributeLimits limits = DBCAAttributeConfig.getLimits();
            BigInteger maximum = limits == null ? null : limits.get(DBCAAttribute.STR);
            if (maximum != null && maximum.signum() > 0) {
                return maximum;
            }
        } catch (Throwable ignored) {
        }
        try {
            BigInteger maximum = DBCAConfig.getAttributeCapBig();
            if (maximum != null && maximum.signum() > 0) {
                return maximum;
            }
        } catch (Throwable ignored) {
        }

        return BigInteger.valueOf(JRMCoreH.getMaxTP());
    }

    public static BigInteger singlePointUpgradeCostBig(int[] attrs) {
        if (attrs == null || attrs.length < 6) {
            return BigInteger.ZERO;
        }

        try {
            // The core's own cost for the current attributes is used when it is positive.
            int vanilla = JRMCoreH.attrCst(attrs, 0);
            if (vanilla > 0) {
                return BigInteger.valueOf(vanilla);
            }
        } catch (Throwable ignored) {
        }

        int base;
        try {
            base = attributeCostAboveLimit(attrs);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }

        if (base <= 0) {
            return BigInteger.ZERO;
        }

        // -1 as the previous cost means none is known, so the point before plus one is tried. A
        // saturated Long.MAX_VALUE is reported as zero, like a missing cost.
        long fallback = attributePointCostLong((long) base + 1L, -1L, 1L);
        return fallback > 0L && fallback < Long.MAX_VALUE
                ? BigInteger.valueOf(fallback)
                : BigInteger.ZERO;
    }
}
