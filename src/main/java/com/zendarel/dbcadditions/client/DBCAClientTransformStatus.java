package com.zendarel.dbcadditions.client;

import RalveNor.JRMCore.JRMCoreH;

/**
 * Client-side bridge that reports the start and end of DBCA transforms to JRMC
 * through its transform-status skill call. Only state changes are reported.
 */
public final class DBCAClientTransformStatus {
    private static boolean active;

    private DBCAClientTransformStatus() {
    }

    public static void setActive(boolean transforming) {
        // One static flag, not per player. It starts false, so a first setActive(false) sends
        // nothing, and repeats of the same value send nothing.
        if (active == transforming) return;
        active = transforming;
        // The second argument is 0 when a transform starts and 1 when it ends.
        JRMCoreH.Skll((byte) 5, (byte) (transforming ? 0 : 1), (byte) 1);
    }
}
