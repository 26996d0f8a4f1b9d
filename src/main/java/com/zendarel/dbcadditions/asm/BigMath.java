/*
 * Arithmetic helpers that coerce boxed values to BigInteger, so sums and products never overflow.
 * toBigInteger is the single conversion point for every other method, and it maps null and
 * non-Number objects to zero.
 */
package com.zendarel.dbcadditions.asm;

import java.math.BigInteger;

/**
 * Exact arithmetic helper on boxed numbers.
 *
 * <p>Values are converted to BigInteger so that results cannot overflow. Null and non-numeric inputs count as zero,
 * and division or remainder by zero yields zero.</p>
 */
public final class BigMath
{
    private BigMath() { }

    public static BigInteger toBigInteger(Object value)
    {
        if(value == null)
            return BigInteger.ZERO;
        if(value instanceof BigInteger)
            return (BigInteger)value;
        if(value instanceof Long)
            return BigInteger.valueOf(((Long)value).longValue());
        if(value instanceof Integer)
            return BigInteger.valueOf(((Integer)value).intValue());
        if(value instanceof Short)
            return BigInteger.valueOf(((Short)value).shortValue());
        if(value instanceof Byte)
            return BigInteger.valueOf(((Byte)value).byteValue());
        // Other Number types, such as Double, go through longValue(), which drops any fraction;
        // for example, 2.9 becomes 2.
        if(value instanceof Number)
            return BigInteger.valueOf(((Number)value).longValue());
        return BigInteger.ZERO;
    }

    public static int toInt(Object value)
    {
        // intValue() keeps only the low 32 bits, so out-of-range values wrap; for example, 2^32 +
        // 5 gives 5.
        return toBigInteger(value).intValue();
    }

    public static double toDouble(Object value)
    {
        return toBigInteger(value).doubleValue();
    }

    public static BigInteger add(Object left, Object right)
    {
        return toBigInteger(left).add(toBigInteger(right));
    }

    public static BigInteger sub(Object left, Object right)
    {
        return toBigInteger(left).subtract(toBigInteger(right));
    }

    public static BigInteger mul(Object left, Object right)
    {
        return toBigInteger(left).multiply(toBigInteger(right));
    }

    public static BigInteger div(Object left, Object right)
    {
        BigInteger divisor = toBigInteger(right);
        // A zero divisor yields zero instead of an ArithmeticException. Otherwise the quotient
        // truncates toward zero, so -7 / 2 gives -3.
        return (divisor.signum() == 0) ? BigInteger.ZERO : toBigInteger(left).divide(divisor);
    }

    public static BigInteger rem(Object left, Object right)
    {
        BigInteger divisor = toBigInteger(right);
        // The remainder takes the dividend's sign, so -7 rem 2 gives -1, and a zero divisor gives
        // zero.
        return (divisor.signum() == 0) ? BigInteger.ZERO : toBigInteger(left).remainder(divisor);
    }

    public static BigInteger neg(Object value)
    {
        return toBigInteger(value).negate();
    }

    public static int cmp(Object left, Object right)
    {
        return toBigInteger(left).compareTo(toBigInteger(right));
    }
}
