/*
 * Enumerates the tattoo choices, with NONE as the first, ordinal-zero constant.
 */
package com.zendarel.dbcadditions.data.forms.display;

public enum Tattoo {
    NONE,
    NAMEKIAN_ORANGE,
    GOD,
    OMNI,
    INFINITY,
    SUKUNA,
    DRAGONBALLS,
    DAIMA_SSJ4
}
