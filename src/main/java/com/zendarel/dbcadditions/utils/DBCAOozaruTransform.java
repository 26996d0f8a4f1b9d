/*
 * Decides whether a Saiyan player may enter the oozaru state (7), and reports whether they are
 * already in state 7 or 8. Eligibility requires the race from player data, a current state of 0,
 * and a full-moon check that accepts either status effect 8 or an EntityEnergyFM inside a box high
 * above the player. The gesture path also requires the player to be looking upward. The current
 * state comes from the static JRMCoreH.State on a client world and from the jrmcState data byte on
 * the server.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.DragonBC.common.Entitys.EntityEnergyFM;
import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.AxisAlignedBB;

public final class DBCAOozaruTransform {
    public static final int NO_TARGET = -1;
    public static final int OOZARU_STATE = 7;
    public static final int GOLDEN_OOZARU_STATE = 8;
    public static final int SUPER_SAIYAN_4_STATE = 14;
    /**
     * Pitch must be strictly below this value, so it must be negative and the view tilted upward;
     * looking level does not count.
     */
    public static final float LOOK_UP_PITCH = 0.0F;

    private DBCAOozaruTransform() {
    }

    public static int getTargetState(EntityPlayer player) {
        return isOozaruGestureEligible(player) ? OOZARU_STATE : NO_TARGET;
    }

    public static int getTargetStateForRequest(EntityPlayer player) {
        return getTargetState(player);
    }

    public static boolean isOozaruGestureEligible(EntityPlayer player) {
        return isSaiyanBaseForm(player)
                && player.field_70125_A < LOOK_UP_PITCH
                && hasFullMoonEffect(player);
    }

    /**
     * Same as the gesture check without the pitch requirement.
     */
    public static boolean isOozaruSelectorEligible(EntityPlayer player) {
        return isSaiyanBaseForm(player) && hasFullMoonEffect(player);
    }

    public static boolean isOozaruForm(EntityPlayer player) {
        // Reads jrmcState from player data on both sides, unlike getCurrentState, which uses the
        // client static on the client.
        if (player == null || player.field_70170_p == null || !JRMCoreH.isRaceSaiyan(JRMCoreH.getByte(player, "jrmcRace"))) {
            return false;
        }
        int state = JRMCoreH.getByte(player, "jrmcState");
        return state == OOZARU_STATE || state == GOLDEN_OOZARU_STATE;
    }

    private static boolean isSaiyanBaseForm(EntityPlayer player) {
        return player != null
                && player.field_70170_p != null
                && JRMCoreH.isRaceSaiyan(JRMCoreH.getByte(player, "jrmcRace"))
                && getCurrentState(player) == 0;
    }

    private static int getCurrentState(EntityPlayer player) {
        return player.field_70170_p.field_72995_K ? (int) JRMCoreH.State : (int) JRMCoreH.getByte(player, "jrmcState");
    }

    public static boolean hasFullMoonEffect(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) {
            return false;
        }

        // Status effect 8 first; otherwise look for a moon entity in the sky above the player.
        final boolean statusEffect;
        if (player.field_70170_p.field_72995_K) {
            statusEffect = JRMCoreH.StusEfctsMe(8);
        } else {
            statusEffect = JRMCoreH.StusEfcts(8, JRMCoreH.getString(player, "jrmcStatusEff"));
        }
        if (statusEffect) {
            return true;
        }

        // The box reaches 200 blocks each way horizontally and covers world heights 200 to 255,
        // whatever height the player is at.
        AxisAlignedBB moonSearchArea = AxisAlignedBB.func_72330_a(
                player.field_70165_t - 200.0D,
                200.0D,
                player.field_70161_v - 200.0D,
                player.field_70165_t + 200.0D,
                255.0D,
                player.field_70161_v + 200.0D
        );
        return !player.field_70170_p.func_72872_a(EntityEnergyFM.class, moonSearchArea).isEmpty();
    }
}
