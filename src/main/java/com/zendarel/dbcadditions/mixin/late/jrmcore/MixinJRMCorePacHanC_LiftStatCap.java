/*
 * Answers JRMCorePacHanC.nQp65G at its head with a lifted form of its argument, in place of the
 * original body.
 */
package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.JRMCorePacHanC;

import com.zendarel.dbcadditions.stats.DBCALegacyLimits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes JRMCorePacHanC.nQp65G through DBCA's legacy stat limit.
 */
@Mixin(value = JRMCorePacHanC.class, remap = false)
public abstract class MixinJRMCorePacHanC_LiftStatCap {
    @Inject(method = "nQp65G", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftCheckLimit(int value, CallbackInfoReturnable<Integer> cir) {
        // The argument itself is clamped here rather than tmx: above STOCK_JRMC_CAP becomes the
        // cap, and below 100 becomes 0. For example, 99 lifts 0 and 100 lifts 100.
        cir.setReturnValue(DBCALegacyLimits.lift(value > DBCALegacyLimits.STOCK_JRMC_CAP ? DBCALegacyLimits.STOCK_JRMC_CAP : (value < 100 ? 0 : value)));
    }
}
