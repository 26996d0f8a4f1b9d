/*
 * Clamps three values that DBCEH.renderSense reads so that none is below 1: the static fields
 * JRMCoreHC.BPC_ME and BPC_ME2, and the result of JRMCoreH.gkap. Only what renderSense sees
 * changes; the fields keep their own values. A 0 or negative reading reaches renderSense as 1.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import RalveNor.DragonBC.common.DBCEH;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHC;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = DBCEH.class, remap = false)
public abstract class MixinDBCEH_RenderSenseSafe {

    @Redirect(
            method = "renderSense",
            at = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreHC;BPC_ME:J"),
            require = -1
    )
    private static long dbca$nonZeroBpcMe() {
        return Math.max(1L, JRMCoreHC.BPC_ME);
    }

    @Redirect(
            method = "renderSense",
            at = @At(value = "FIELD", target = "LRalveNor/JRMCore/JRMCoreHC;BPC_ME2:J"),
            require = -1
    )
    private static long dbca$nonZeroBpcMe2() {
        return Math.max(1L, JRMCoreHC.BPC_ME2);
    }

    @Redirect(
            method = "renderSense",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;gkap(JLjava/lang/String;)J"),
            require = -1
    )
    private static long dbca$nonZeroEntityPower(long factor, String option) {
        // gkap still gets the original arguments; only its return value is raised to at least 1.
        return Math.max(1L, JRMCoreH.gkap(factor, option));
    }
}
