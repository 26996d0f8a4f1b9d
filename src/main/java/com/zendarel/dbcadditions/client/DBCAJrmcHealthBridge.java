package com.zendarel.dbcadditions.client;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHC;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Writes DBCA-tracked local-player Body values back into JRMC's own client-side
 * mirrors: {@code JRMCoreH.curBody/maxBody} and {@code JRMCoreHC.BPC_ME/ME2}.
 *
 * <p>The {@code JRMCoreH} fields are resolved via reflection (walking the
 * superclass hierarchy) and written according to their concrete type. If they
 * cannot be found, only the {@code JRMCoreHC} values are written.</p>
 */
public final class DBCAJrmcHealthBridge {

    /**
     * Volatile so threads calling writeAll see fields published by the synchronized initFields.
     */
    private static volatile Field curBodyField = null;
    private static volatile Field maxBodyField = null;
    private static volatile boolean fieldsInitialized = false;
    private static volatile boolean fieldsAvailable = false;

    private DBCAJrmcHealthBridge() { }

    /**
     * Push the local client player's DBCA-tracked Body values into JRMC's
     * mirrors. No-op if the local player has no BigInteger values yet.
     */
    public static void writeAll() {
        // Nothing is written, including the JRMCoreHC values, until BigInteger values exist.
        if (!DBCAClientHealthCache.hasBigValues()) return;

        BigInteger cur = DBCAClientHealthCache.getCurBody();
        BigInteger max = DBCAClientHealthCache.getMaxBody();
        long curLong = DBCAClientHealthCache.getCurBodyLong();
        long maxLong = DBCAClientHealthCache.getMaxBodyLong();

        // Unsynchronized check; initFields re-checks under the lock. The flag is set before
        // lookup, so a failed lookup is never retried.
        if (!fieldsInitialized) initFields();
        if (fieldsAvailable) {
            setField(curBodyField, new BigDecimal(cur), curLong);
            setField(maxBodyField, new BigDecimal(max), maxLong);
        }
        // Written even when the reflective fields are unavailable. Each assignment has its own
        // try, so one failing does not skip the other.
        try { JRMCoreHC.BPC_ME = curLong; } catch (Throwable ignored) { }
        try { JRMCoreHC.BPC_ME2 = maxLong; } catch (Throwable ignored) { }
    }

    /**
     * Lazy-resolves the two target fields, walking the superclass hierarchy of
     * {@code JRMCoreH}. On any failure {@link #fieldsAvailable} stays
     * {@code false} and only the {@code JRMCoreHC} values are written.
     */
    private static synchronized void initFields() {
        if (fieldsInitialized) return;
        fieldsInitialized = true;
        try {
            curBodyField = findField(JRMCoreH.class, "curBody");
            maxBodyField = findField(JRMCoreH.class, "maxBody");
            fieldsAvailable = curBodyField != null && maxBodyField != null;
        } catch (Throwable ignored) {
            fieldsAvailable = false;
        }
    }

    /**
     * Passes null as the instance, so only static fields can be written. An instance field throws
     * and is left untouched.
     */
    private static void setField(Field field, BigDecimal bigValue, long longValue) {
        if (field == null) return;
        try {
            // Convert the value to the concrete field type; primitives are
            // clamped to non-negative values.
            Class<?> type = field.getType();
            // BigInteger and BigDecimal fields get the full value, neither capped nor clamped.
            if (type == java.math.BigInteger.class) {
                field.set(null, bigValue != null ? bigValue.toBigInteger() :
                        java.math.BigInteger.valueOf(longValue));
            } else if (type == BigDecimal.class) {
                field.set(null, bigValue != null ? bigValue :
                        BigDecimal.valueOf(longValue));
            } else if (type == int.class) {
                // Example: 5_000_000_000 is stored as 1_000_000_000 and -5 as 0. Field types not
                // listed here are left unchanged.
                int safeCap = 1_000_000_000;
                field.setInt(null, longValue > safeCap ? safeCap : (int) Math.max(0L, longValue));
            } else if (type == long.class) {
                field.setLong(null, Math.max(0L, longValue));
            } else if (type == float.class) {
                // Float loses precision above 2^24; for example, 16_777_217 is stored as
                // 16_777_216.
                field.setFloat(null, (float) Math.max(0L, longValue));
            } else if (type == double.class) {
                field.setDouble(null, (double) Math.max(0L, longValue));
            }
        } catch (Throwable ignored) {
            // Leave the field untouched.
        }
    }

    /**
     * Walk up the superclass chain looking for {@code name} as a declared
     * field, making it accessible when found.
     */
    private static Field findField(Class<?> cls, String name) {
        try {
            // Declared lookup also finds non-public fields, and setAccessible allows writing them.
            // The recursion stops before Object and returns null.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            Class<?> parent = cls.getSuperclass();
            if (parent != null && parent != Object.class) return findField(parent, name);
            return null;
        }
    }
}
