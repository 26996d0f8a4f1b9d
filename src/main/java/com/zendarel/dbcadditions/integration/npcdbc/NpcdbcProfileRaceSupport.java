package com.zendarel.dbcadditions.integration.npcdbc;

import RalveNor.JRMCore.JRMCoreH;

import java.util.Arrays;

/**
 * Makes sure JRMCore's "Races" name list contains BioAndroid and Greysian
 * at their race IDs, extending the list when needed.
 */
public final class NpcdbcProfileRaceSupport {
    private static final int BIO_ANDROID_RACE_ID = 6;
    private static final int GREYSIAN_RACE_ID = 7;

    private NpcdbcProfileRaceSupport() {
    }

    /**
     * Calling this again is harmless. When both names are already in place, only RACES is synced
     * to the array length.
     */
    public static synchronized void ensureRaceNames() {
        String[] current = JRMCoreH.Races;
        int requiredLength = 8; // IDs 0..7 must exist, up to Greysian.
        if (current != null && current.length >= requiredLength
                && "BioAndroid".equals(current[BIO_ANDROID_RACE_ID])
                && "Greysian".equals(current[GREYSIAN_RACE_ID])) {
            JRMCoreH.RACES = current.length;
            return;
        }
        // Existing names and entries past index 7 are kept. A 6-entry list grows to 8, and a
        // 10-entry list stays at 10. A null list becomes 8 entries with 0–5 null.
        String[] extended = Arrays.copyOf(current == null ? new String[0] : current,
                Math.max(requiredLength, current == null ? requiredLength : current.length));
        extended[BIO_ANDROID_RACE_ID] = "BioAndroid";
        extended[GREYSIAN_RACE_ID] = "Greysian";
        JRMCoreH.Races = extended;
        JRMCoreH.RACES = extended.length;
    }
}
