package com.zendarel.dbcadditions.utils;

import java.math.BigInteger;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Persists a non-negative {@link BigInteger} into three parallel NBT slots: an exact
 * decimal string, an {@code int} pool up to a given cap, and a {@code long} remainder.
 * When the string slot is missing or unparsable, the value is read back from the two pools.
 */
public final class DBCABigMirror {

    /** Int pool cap, {@code 2^30 - 1}. */
    public static final int SAFE_INT_CAP = 1_073_741_823;

    private DBCABigMirror() {
    }

    public static void write(NBTTagCompound nbt, String stringKey, String intKey, String longKey,
            BigInteger exact, int intCap) {
        if (nbt == null) return;
        // Null and negative inputs are stored as 0 in all three slots.
        BigInteger total = exact == null ? BigInteger.ZERO : exact.max(BigInteger.ZERO);
        nbt.func_74778_a(stringKey, total.toString(10));
        BigInteger cap = BigInteger.valueOf(intCap);
        // For example, 5,000,000,000 with SAFE_INT_CAP stores 1,073,741,823 in the int pool and
        // 3,926,258,177 in the long pool. A total at or below the cap fits the int exactly.
        int intPool = total.compareTo(cap) > 0 ? intCap : total.intValue();
        BigInteger remaining = total.subtract(BigInteger.valueOf(intPool));
        // The long pool saturates, so the pool fallback is exact only up to intCap +
        // Long.MAX_VALUE.
        long longPool = remaining.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0
                ? Long.MAX_VALUE
                : remaining.longValue();
        nbt.func_74768_a(intKey, intPool);
        nbt.func_74772_a(longKey, longPool);
    }

    public static BigInteger read(NBTTagCompound nbt, String stringKey, String intKey, String longKey) {
        if (nbt == null) return BigInteger.ZERO;
        // Tag type 8 is an NBT string. The exact string wins whenever it parses.
        if (nbt.func_150297_b(stringKey, 8)) {
            try {
                return new BigInteger(nbt.func_74779_i(stringKey), 10).max(BigInteger.ZERO);
            } catch (NumberFormatException ignored) {
            }
        }
        // Negative pool values read as 0.
        int intPool = Math.max(0, nbt.func_74762_e(intKey));
        long longPool = Math.max(0L, nbt.func_74763_f(longKey));
        return BigInteger.valueOf(intPool).add(BigInteger.valueOf(longPool));
    }
}
