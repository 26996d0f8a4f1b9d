/*
 * Overrides four JRMCoreH checks at their heads. checkLimit returns the lifted configured limit,
 * and etXq4V clamps through DBCALegacyLimits.clampValue. attrCst computes a single attribute's
 * cost, and acm tests whether six attributes together reach six times the legacy cap. Because each
 * hook uses require = 0, a target method that is absent simply keeps its original behaviour.
 */
package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.stats.DBCALegacyLimits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces JRMCoreH's stat limit, hard cap and attribute cost checks with
 * versions based on DBCA's legacy stat limit.
 */
@Mixin(value = JRMCoreH.class, remap = false)
public abstract class MixinJRMCoreH_LiftStatCap {
    // The configured tmx is clamped to 1e9 (and treated as 0 below 100) before lifting.

    @Inject(method = "checkLimit", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftCheckLimit(CallbackInfoReturnable<Integer> cir) {
        int tmx = JRMCoreConfig.tmx;
        cir.setReturnValue(DBCALegacyLimits.lift(tmx > DBCALegacyLimits.STOCK_JRMC_CAP ? DBCALegacyLimits.STOCK_JRMC_CAP : (tmx < 100 ? 0 : tmx)));
    }

    @Inject(method = "etXq4V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftHardCap(int value, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(DBCALegacyLimits.clampValue(value));
    }

    @Inject(method = "attrCst(I)I", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$safeSingleAttributeCost(int att, CallbackInfoReturnable<Integer> cir) {
        // At or above six times the cap the cost is 0. The product is taken as a long, so it
        // cannot overflow an int.
        if (DBCALegacyLimits.jrmcLegacyStatCap() * 6L <= (long) att) { cir.setReturnValue(0); return; }
        // The multiply by atcm is truncated toward zero by the int cast.
        int scaledCost = (int) (att * JRMCoreConfig.atcm);
        // The start discount shrinks as att grows and stops at 0 from StartMinus onward. For
        // example, StartMinus 10 and att 4 give a discount of 6.
        int discount = JRMCoreConfig.AttributeUpgradeCost_StartMinus - att;
        if (discount < 0) discount = 0;
        int cost = scaledCost - discount;
        int maxTp = JRMCoreH.getMaxTP();
        // The Min check comes first, so Min wins even if it exceeds getMaxTP(). Otherwise the cost
        // is capped at the maximum TP.
        cir.setReturnValue(cost < JRMCoreConfig.AttributeUpgradeCost_Min ? JRMCoreConfig.AttributeUpgradeCost_Min : (cost > maxTp ? maxTp : cost));
    }

    @Inject(method = "acm", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$safeAboveLimit(int[] attrbts, CallbackInfoReturnable<Boolean> cir) {
        // Summed as long so six large attributes cannot overflow.
        long att = (long) attrbts[0] + attrbts[1] + attrbts[2] + attrbts[3] + attrbts[4] + attrbts[5];
        // The check returns true once the total reaches six times the cap.
        cir.setReturnValue(DBCALegacyLimits.jrmcLegacyStatCap() * 6L <= att);
    }
}
