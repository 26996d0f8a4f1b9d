/*
 * Gives access to a stored hair profile, both as a settable code string and as a parsed
 * customization.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;

public interface NpcdbcHairProfileAccess {
    String dbca$getHairProfile();

    void dbca$setHairProfile(String profileCode);

    DBCAHairCustomization dbca$getParsedHairProfile();
}
