package com.zendarel.dbcadditions.mixin.late.jrmcore.client;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreGuiScreen;

import com.zendarel.dbcadditions.stats.DBCALegacyLimits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the stat limit and the hard value cap used by the JRMCore screen with the values
 * from {@link DBCALegacyLimits}.
 */
@Mixin(value = JRMCoreGuiScreen.class, remap = false)
public abstract class MixinJRMCoreGuiScreen_LiftStatCap {

    // Stat limit: JRMCoreConfig.tmx, clamped to [100, 1000000000] (below 100 counts as 0),
    // lifted through DBCALegacyLimits.
    @Inject(method = "kqGW3Z", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftCheckLimit(boolean ignored, CallbackInfoReturnable<Integer> cir) {
        // Setting a return value at HEAD cancels the original method, so only this limit is used.
        int tmx = JRMCoreConfig.tmx;
        // For example, tmx 50 gives 0, tmx 2000000000 gives 1000000000, and tmx 500 stays 500.
        cir.setReturnValue(DBCALegacyLimits.lift((tmx > DBCALegacyLimits.STOCK_JRMC_CAP) ? DBCALegacyLimits.STOCK_JRMC_CAP : (tmx < 100) ? 0 : tmx));
    }

    // Hard cap goes through DBCALegacyLimits.clampValue.
    @Inject(method = "r3W3mY", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftHardCap(int value, CallbackInfoReturnable<Integer> cir) {
        // Every value is bounded only by clampValue, since the original cap is skipped.
        cir.setReturnValue(DBCALegacyLimits.clampValue(value));
    }
}
