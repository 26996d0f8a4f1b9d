/*
 * Gets and sets an integer aura render mode, where NpcdbcAuraMode reads 2 as Legacy and negative
 * as unset.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

public interface INpcdbcAuraRenderMode {
    int dbca$getRenderMode();

    void dbca$setRenderMode(int mode);
}
