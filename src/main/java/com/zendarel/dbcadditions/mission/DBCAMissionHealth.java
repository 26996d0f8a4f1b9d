/*
 * Reads mission data values and turns them into BigInteger, so health too large for primitive
 * types stays exact. No helper here lets bad input escape as an exception: getMCo_dataBig falls
 * back to zero, parseBig to null, and toPlain to the original text.
 */
package com.zendarel.dbcadditions.mission;

import RalveNor.JRMCore.JRMCoreM;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLifeMath;

import java.math.BigInteger;

/** Health helpers for JRMC mission targets (huge HP as plain integer text). */
public final class DBCAMissionHealth {
    private DBCAMissionHealth() {
    }

    /**
     * Null arguments, a missing or empty stored value, and unparseable text all come back as zero,
     * so callers cannot tell an absent value from a real zero.
     */
    public static BigInteger getMCo_dataBig(String dataSet, String key) {
        if (dataSet == null || key == null) {
            return BigInteger.ZERO;
        }
        String raw = JRMCoreM.getMCo_data(dataSet, key);
        if (raw == null || raw.isEmpty()) {
            return BigInteger.ZERO;
        }
        try {
            BigInteger v = parseBig(raw);
            return v != null ? v : BigInteger.ZERO;
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }

    /** Plain decimal string; unparseable input is returned as is (empty for null). */
    public static String toPlain(String value) {
        BigInteger v = parseBig(value);
        if (v == null) {
            return value == null ? "" : value;
        }
        return v.toString(10);
    }

    public static BigInteger parseBig(String value) {
        if (value == null) {
            return null;
        }
        // Trimming first means " 12 " parses like "12", and all-blank text returns null before the
        // parser is called.
        String t = value.trim();
        if (t.isEmpty()) {
            return null;
        }
        try {
            return DBCAStoryLifeMath.parseNonNegative(t);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
