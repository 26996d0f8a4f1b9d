/*
 * Pins DBCAStatMath's rounding: BigInteger times BigDecimal factors, truncated or rounded half up,
 * with null or negative input giving zero.
 */
package com.zendarel.dbcadditions.stats;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

public class DBCAStatMathTest {
    @Test
    public void multipliesTruncatingOrRoundingAndNeverNegative() {
        BigInteger seven = BigInteger.valueOf(7);
        // 7 × 0.35 = 2.45, truncated to 2.
        assertEquals(BigInteger.valueOf(2), DBCAStatMath.multiplyDown(seven, new BigDecimal("0.35")));
        // 7 × 0.5 = 3.5, rounded half up to 4.
        assertEquals(BigInteger.valueOf(4), DBCAStatMath.multiplyHalfUp(seven, new BigDecimal("0.5")));
        assertEquals(BigInteger.ZERO, DBCAStatMath.multiplyDown(seven, new BigDecimal("-2")));
        assertEquals(BigInteger.ZERO, DBCAStatMath.multiplyDown(seven, (BigDecimal) null));
        // 10 × 1.5 × 1.15 ≈ 17.25, truncated to 17 whichever side of 1.15 the float lands.
        assertEquals(BigInteger.valueOf(17), DBCAStatMath.multiplyDown(BigInteger.TEN, new BigDecimal("1.5"), DBCAStatMath.decimal(1.15f)));
        assertEquals(BigInteger.ZERO, DBCAStatMath.multiplyDown(BigInteger.TEN, BigDecimal.ONE, null));
        // 10 + 0.99 = 10.99, truncated to 10.
        assertEquals(BigInteger.valueOf(10), DBCAStatMath.addDecimalDown(BigInteger.TEN, new BigDecimal("0.99")));
        // The result is never below zero, even when neither argument is positive.
        assertEquals(BigInteger.ZERO, DBCAStatMath.max(null, BigInteger.valueOf(-4)));
    }
}
