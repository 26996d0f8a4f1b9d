/*
 * Declares accessors for base and full attributes as BigInteger, one at a time by index or all at
 * once.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import java.math.BigInteger;

public interface IDBCADataStatsAccess {
    BigInteger dbca$getBaseAttributeBig(int attribute);

    BigInteger[] dbca$getAllBaseAttributesBig(boolean includeZenkai);

    BigInteger dbca$getFullAttributeBig(int attribute);

    BigInteger[] dbca$getAllFullAttributesBig();
}
