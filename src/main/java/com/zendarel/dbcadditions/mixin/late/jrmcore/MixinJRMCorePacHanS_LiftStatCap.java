/*
 * Overrides two JRMCorePacHanS methods at their heads. hdN7rK returns the configured tmx after
 * clamping and lifting, and v2tBFN passes its argument through DBCALegacyLimits.clampValue.
 */
package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCorePacHanS;

import com.zendarel.dbcadditions.stats.DBCALegacyLimits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes JRMCorePacHanS.hdN7rK and v2tBFN through DBCA's legacy stat limit.
 */
@Mixin(value = JRMCorePacHanS.class, remap = false)
public abstract class MixinJRMCorePacHanS_LiftStatCap {
    @Inject(method = "hdN7rK", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftCheckLimit(CallbackInfoReturnable<Integer> cir) {
        // A tmx over STOCK_JRMC_CAP is cut down to it, and one under 100 becomes 0 before lift.
        int tmx = JRMCoreConfig.tmx;
        cir.setReturnValue(DBCALegacyLimits.lift(tmx > DBCALegacyLimits.STOCK_JRMC_CAP ? DBCALegacyLimits.STOCK_JRMC_CAP : (tmx < 100 ? 0 : tmx)));
    }

    @Inject(method = "v2tBFN", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftHardCap(int value, CallbackInfoReturnable<Integer> cir) {
        // Setting a return value on the cancellable callback skips the original body.
        cir.setReturnValue(DBCALegacyLimits.clampValue(value));
    }
}
