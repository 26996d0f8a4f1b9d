/*
 * Clamp hooks that read their caps from DBCAConfig on every call. Integer speeds are held within
 * 0..cap, while percentage floats are only bounded above by cap/100.
 */
package com.zendarel.dbcadditions.asm.hook;

import com.zendarel.dbcadditions.DBCAConfig;

/**
 * Clamp helpers that limit speed values to the configured running, flying and
 * jump speed caps.
 */
public final class SpeedCapHook
{
    private SpeedCapHook() { }

    public static int clampDSpeed(int dspeed)
    {
        int cap = DBCAConfig.RunningSpeedCap;
        return (dspeed < 0) ? 0 : (dspeed > cap ? cap : dspeed);
    }

    public static int clampFlightSpeed(int value)
    {
        int cap = DBCAConfig.FlyingSpeedCap;
        return (value < 0) ? 0 : (value > cap ? cap : value);
    }

    public static float clampPercent(float value, boolean flying)
    {
        int cap = flying ? DBCAConfig.FlyingSpeedCap : DBCAConfig.RunningSpeedCap;
        // Caps are whole percents, so a cap of 150 allows at most 1.5. Math.max keeps the bound at
        // 0.01 or above when a cap is zero or negative, and negative values pass through
        // unchanged.
        float maximum = Math.max(cap, 1) * 0.01F;
        return (value > maximum) ? maximum : value;
    }

    public static float clampJumpPrc(float prc)
    {
        float maximum = Math.max(DBCAConfig.JumpSpeedCap, 1) * 0.01F;
        return (prc > maximum) ? maximum : prc;
    }
}
