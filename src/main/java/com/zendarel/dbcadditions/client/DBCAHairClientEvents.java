/*
 * On leaving a server, clears the stored hair customizations, sets the save result back to -1 with
 * an empty message, and clears the render hooks' client state, so nothing from the previous
 * connection carries into the next one.
 */
package com.zendarel.dbcadditions.client;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.hair.DBCAHairRenderHooks;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Client-side lifecycle events that reset hair customization state.
 */
@SideOnly(Side.CLIENT)
public final class DBCAHairClientEvents {

    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        DBCAClientData.clearHairCustomizations();
        DBCAClientData.hairCustomizationSaveResult = -1;
        DBCAClientData.hairCustomizationSaveMessage = "";
        DBCAHairRenderHooks.clearClientState();
    }
}
