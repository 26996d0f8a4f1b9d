/*
 * Immutable holder of hp, maxHp, ki, maxKi and align; the constructor stores its arguments as
 * given, with no null or range checks.
 */
package com.zendarel.dbcadditions.sense;

import java.math.BigInteger;

public final class DbcaSenseValues {
    public final BigInteger hp;
    public final BigInteger maxHp;
    public final BigInteger ki;
    public final BigInteger maxKi;
    public final int align;

    public DbcaSenseValues(BigInteger hp, BigInteger maxHp, BigInteger ki, BigInteger maxKi, int align) {
        this.hp = hp;
        this.maxHp = maxHp;
        this.ki = ki;
        this.maxKi = maxKi;
        this.align = align;
    }
}
