/*
 * Clamps a race index into JRMCoreH.Races. Negatives, a null or empty array, and any throwable
 * give 0, and values past the end give the last index: with five names, 7 gives 4.
 */
package com.zendarel.dbcadditions.core;

import RalveNor.JRMCore.JRMCoreH;

/**
 * Clamps a race index into the bounds of {@code JRMCoreH.Races}.
 */
public final class DBCDataRaceGuardBridge {
    private DBCDataRaceGuardBridge() {}

    public static int clampRaceIndex(int value) {
        try {
            if (value < 0) return 0;
            String[] names = JRMCoreH.Races;
            if (names == null || names.length == 0) return 0;
            return value < names.length ? value : names.length - 1;
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
