/*
 * Entry points for server start, player unlock and direct grant, each returning early when NPCDBC
 * is not loaded and catching any Throwable so bridge failures never reach callers.
 */
package com.zendarel.dbcadditions.integration.npcdbc;

import cpw.mods.fml.common.Loader;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Guards calls into the NPCDBC bridge behind a check that NPCDBC is loaded.
 */
public final class NpcdbcBridgeProxy {
    private NpcdbcBridgeProxy() {}

    public static boolean isNpcdbcPresent() {
        try {
            return Loader.isModLoaded("npcdbc");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void onServerStarted() {
        if (!isNpcdbcPresent()) return;
        try {
            DBCAFormsNpcdbcBridge.syncAllDbcaFormsToNpcdbc();
        } catch (Throwable ignored) {}
    }

    public static void unlockNpcdbcFormsForPlayer(EntityPlayerMP player) {
        if (!isNpcdbcPresent()) return;
        try {
            DBCAFormsNpcdbcBridge.syncAllDbcaFormsToNpcdbc();
            // This method also syncs forms before unlocking, so each call syncs twice.
            DBCAFormsNpcdbcBridge.unlockNpcdbcFormsFromDbcaSkills(player);
        } catch (Throwable ignored) {}
    }

    public static void grantFormDirectly(EntityPlayerMP player, int formId) {
        if (!isNpcdbcPresent()) return;
        // Ids of zero or below stop here; the bridge repeats this check before adding its 30000
        // offset.
        if (player == null || formId <= 0) return;
        try {
            DBCAFormsNpcdbcBridge.grantDbcaFormDirectly(player, formId);
        } catch (Throwable ignored) {}
    }
}
