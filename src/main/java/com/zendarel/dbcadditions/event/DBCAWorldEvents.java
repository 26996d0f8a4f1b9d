/*
 * Registers the mission bundle stored under the key "dbcaDBSSH" when the main world loads. On
 * first run it writes the generated saga to a JSON file in the shared missions directory. On later
 * runs it reads that file instead, so edits to the file take effect, and it uses the generated
 * saga if reading fails.
 */
package com.zendarel.dbcadditions.event;

import RalveNor.JRMCore.JRMCoreM;
import RalveNor.JRMCore.JRMCoreMsnBundle;

import com.zendarel.dbcadditions.data.missions.DBCAMissions;
import com.zendarel.dbcadditions.data.missions.DBCAMissionsDirectory;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.io.File;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.world.WorldEvent;

public class DBCAWorldEvents {

    @SubscribeEvent
    public void onServerStart(WorldEvent.Load event) {
        // Returns unless the world's field_72995_K flag is false and its provider's field_76574_g
        // is 0, so other worlds loading do not repeat the work.
        if(event == null || event.world == null || event.world.field_72995_K|| event.world.field_73011_w == null || event.world.field_73011_w.field_76574_g != 0) return;
        MinecraftServer s = MinecraftServer.func_71276_C();
        if (s == null) return;

        File missions;
        // If the shared directory cannot be resolved, nothing is written or registered for this
        // load.
        try {
            missions = DBCAMissionsDirectory.getSharedDirectory();
        } catch (Exception e) {
            return;
        }

        File dbcaDBSSH = new File(missions, "dbcaDBSSH.json");

        // The saga is generated even when the file exists, so it can serve as the fallback below.
        JRMCoreMsnBundle missionSideDBSSH = DBCAMissions.genSuperHeroSaga();
        if (!dbcaDBSSH.exists()) {
            JRMCoreM.msnGenWrt(dbcaDBSSH, missionSideDBSSH);
            JRMCoreM.missions.put("dbcaDBSSH", missionSideDBSSH);
        } else {

            JRMCoreMsnBundle configuredSaga = null;
            // Throwable is caught so a malformed file falls back to the generated saga instead of
            // breaking the world load; the file itself is left unchanged.
            try {
                configuredSaga = JRMCoreM.rd(dbcaDBSSH);
            } catch (Throwable ignored) {
                configuredSaga = null;
            }
            if (configuredSaga != null) {
                JRMCoreM.missions.put("dbcaDBSSH", configuredSaga);
            } else {
                JRMCoreM.missions.put("dbcaDBSSH", missionSideDBSSH);
            }
        }
    }
}
