package com.zendarel.dbcadditions.combat;

import java.math.BigInteger;

public final class DBCADeathPolicy
{
    private DBCADeathPolicy() {}

    /**
     * Null is not fatal. A body of zero or below is.
     */
    public static boolean isFatal(BigInteger remainingBody)
    {
        return remainingBody != null && remainingBody.signum() <= 0;
    }

    public static boolean shouldCancelNativeDamage(boolean handledLocally, boolean fatalHit)
    {
        // Locally handled damage always cancels native damage, whether fatal or not.
        return handledLocally;
    }
}
