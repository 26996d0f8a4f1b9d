/*
 * While DBCAOozaruTransform reports a target state other than -1, each update advances a 60-tick
 * charge and mirrors its progress into JRMCoreH.TransSaiCurRg. On the 60th tick it sends one
 * DBCPascend with -1. The completed flag stops it from charging again until the target disappears
 * or changes, and either of those resets it. update returns false only when there is no target.
 */
package com.zendarel.dbcadditions.client;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.p.DBC.DBCPascend;
import RalveNor.JRMCore.p.PD;

import com.zendarel.dbcadditions.utils.DBCAOozaruTransform;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Client-side charge for DBCA-driven Oozaru transformations. Once the charge
 * completes, a single {@code DBCPascend} packet is sent to the server.
 */
public final class DBCAOozaruCharge {
    private static final int CHARGE_TICKS = 60;

    private static int chargeTicks;
    private static int targetState = -1;
    private static boolean completed;

    private DBCAOozaruCharge() {
    }

    public static boolean update(EntityPlayer player) {
        int requestedState = DBCAOozaruTransform.getTargetState(player);
        if (requestedState == -1) {
            reset();
            return false;
        }
        if (requestedState != targetState) {
            reset();
            targetState = requestedState;
        }
        if (completed) return true;
        if (chargeTicks == 0) {
            DBCAClientTransformStatus.setActive(true);
        }
        if (chargeTicks < CHARGE_TICKS) chargeTicks++;
        JRMCoreH.TransSaiCurRg = (byte) Math.min(100, chargeTicks * 100 / CHARGE_TICKS);
        if (chargeTicks >= CHARGE_TICKS) {
            PD.sendToServer(new DBCPascend((byte) -1));
            completed = true;
            // chargeTicks goes back to 0 here, but completed makes later calls return before it
            // can climb, so no second packet is sent for the same target.
            chargeTicks = 0;
            JRMCoreH.TransSaiCurRg = 0;
            DBCAClientTransformStatus.setActive(false);
        }
        return true;
    }

    public static void reset() {
        boolean hadState = chargeTicks > 0 || targetState != -1 || completed;
        chargeTicks = 0;
        targetState = -1;
        completed = false;
        if (hadState) {
            JRMCoreH.TransSaiCurRg = 0;
            DBCAClientTransformStatus.setActive(false);
        }
    }
}
