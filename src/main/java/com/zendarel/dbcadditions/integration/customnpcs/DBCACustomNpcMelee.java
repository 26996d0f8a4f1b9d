/*
 * Keeps an arbitrary-precision, non-negative melee strength for each DataStats object, next to
 * that object's own double attack strength. Values sit in synchronized weak-keyed maps, so entries
 * can disappear once their stats object is no longer referenced. read and write move the value
 * through NBT under NBT_KEY, and write saves only when an exact value is held. set stores the
 * exact value and pushes a capped double into the stats. get falls back to the floor of the stats'
 * own attack strength.
 */
package com.zendarel.dbcadditions.integration.customnpcs;

import com.zendarel.dbcadditions.utils.DBCANumberFormat;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.NBTTagCompound;

import noppes.npcs.DataStats;

public final class DBCACustomNpcMelee {
    public static final String NBT_KEY = "dbca:meleeStrengthBig";
    public static final String ENTITY_KEY = "dbca:customNpcMeleeStrength";
    /**
     * Cap on the value passed to setAttackStrength, so huge exact values become this number rather
     * than a double beyond float range.
     */
    private static final BigInteger FLOAT_MAX = new BigInteger("340282346638528859811704183484516925440");
    private static final Map<DataStats, BigInteger> VALUES =
            Collections.synchronizedMap(new WeakHashMap<DataStats, BigInteger>());
    /**
     * Holds only TRUE or no entry; read removes it whenever no valid tag is found.
     */
    private static final Map<DataStats, Boolean> EXACT =
            Collections.synchronizedMap(new WeakHashMap<DataStats, Boolean>());

    private DBCACustomNpcMelee() {}

    /**
     * A null nbt, a missing key or unparsable text clears both maps, so the stats fall back to
     * their double attack strength. A negative number parses to an exact zero. Only the maps
     * change here; attack strength is left as is.
     */
    public static void read(DataStats stats, NBTTagCompound nbt) {
        if (stats == null) return;
        BigInteger value = null;
        if (nbt != null && nbt.func_150297_b(NBT_KEY, 8)) {
            try {
                value = nonNegative(new BigInteger(nbt.func_74779_i(NBT_KEY)));
            } catch (RuntimeException ignored) {}
        }
        if (value == null) {
            VALUES.remove(stats);
            EXACT.remove(stats);
        } else {
            VALUES.put(stats, value);
            EXACT.put(stats, Boolean.TRUE);
        }
    }

    /**
     * Does nothing unless an exact value is held, so stats that were never given one write no key.
     */
    public static void write(DataStats stats, NBTTagCompound nbt) {
        if (stats == null || nbt == null || !hasExact(stats)) return;
        nbt.func_74778_a(NBT_KEY, get(stats).toString());
    }

    /**
     * A null or negative value is stored as zero. Example: 10^40 is kept exactly, while attack
     * strength receives FLOAT_MAX as a double.
     */
    public static void set(DataStats stats, BigInteger value) {
        if (stats == null) return;
        BigInteger accepted = nonNegative(value);
        VALUES.put(stats, accepted);
        EXACT.put(stats, Boolean.TRUE);
        stats.setAttackStrength(accepted.min(FLOAT_MAX).doubleValue());
    }

    public static boolean hasExact(DataStats stats) {
        return stats != null && Boolean.TRUE.equals(EXACT.get(stats));
    }

    public static BigInteger get(DataStats stats) {
        if (stats == null) return BigInteger.ZERO;
        BigInteger value = VALUES.get(stats);
        // Example: an attack strength of 12.9 gives 12; -3.5 floors to -4 and is raised to 0.
        return value != null ? value : BigInteger.valueOf(Math.max(0L, (long) Math.floor(stats.getAttackStrength())));
    }

    public static String format(DataStats stats) {
        return DBCANumberFormat.formatCompact(get(stats));
    }

    /**
     * A null or negative parse result becomes zero.
     */
    public static BigInteger parse(String raw) {
        return nonNegative(DBCANumberFormat.parseHumanNumber(raw));
    }

    private static BigInteger nonNegative(BigInteger value) {
        return value == null ? BigInteger.ZERO : value.signum() < 0 ? BigInteger.ZERO : value;
    }
}
