/*
 * Decides whether the one-time legacy human body repair applies on join: true only when it has not
 * yet run, power type is 1, race is 0, current body is exactly 20 and the maximum exceeds 20, so
 * 20 of 3500 gives true and 20 of 20 false.
 */
package com.zendarel.dbcadditions.utils;

import java.math.BigInteger;

/**
 * Pure rules for normalizing body values when a player enters the server.
 */
public final class DBCAJoinHealthPolicy {

    private static final BigInteger VANILLA_HEALTH = BigInteger.valueOf(20L);

    private DBCAJoinHealthPolicy() {}

    public static boolean shouldRepairLegacyHumanBody(final int powerType, final int race,
                                                      final boolean alreadyRepaired,
                                                      final BigInteger current,
                                                      final BigInteger maximum) {
        return !alreadyRepaired &&
                powerType == 1 &&
                race == 0 &&
                current != null &&
                VANILLA_HEALTH.equals(current) &&
                maximum != null &&
                maximum.compareTo(VANILLA_HEALTH) > 0;
    }
}
