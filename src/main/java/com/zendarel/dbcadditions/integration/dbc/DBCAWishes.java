/*
 * Adds the Namekian Potential skill to DBC's wish list when the config enables it.
 */
package com.zendarel.dbcadditions.integration.dbc;

import RalveNor.DragonBC.common.DBCH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.skills.DBCASkills;

public final class DBCAWishes {
    private DBCAWishes() {}

    public static void registerDbcWishes() {
        try {
            if (!DBCAConfig.NamekianPotentialWishEnabled) {
                return;
            }

            if (DBCH.wishS == null) {
                return;
            }

            // Uses the skill's name when the skill object exists, otherwise the fixed fallback
            // key.
            String key = (DBCASkills.NamekianPotential != null)
                    ? DBCASkills.NamekianPotential.getName()
                    : "namekian_potential";

            // The contains check keeps repeated calls from adding the key twice; any error ends
            // the registration quietly.
            if (!DBCH.wishS.contains(key)) {
                DBCH.wishS.add(key);
            }
        } catch (Throwable ignored) {}
    }
}
