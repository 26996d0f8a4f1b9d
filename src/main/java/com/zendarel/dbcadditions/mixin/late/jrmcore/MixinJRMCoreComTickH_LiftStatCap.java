package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.JRMCoreComTickH;

import com.zendarel.dbcadditions.stats.DBCALegacyLimits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the hard cap in {@code JRMCoreComTickH.T5yLLW} with DBCA's legacy
 * stat cap. The static flag {@code h} is only read here, never changed.
 */
@Mixin(value = JRMCoreComTickH.class, remap = false)
public abstract class MixinJRMCoreComTickH_LiftStatCap {
    @Shadow(remap = false) public static boolean h;

    @Inject(method = "T5yLLW", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftHardCap(int value, CallbackInfoReturnable<Integer> cir) {
        // The cap doubles while h is set, but never exceeds Integer.MAX_VALUE.
        long cap = DBCALegacyLimits.jrmcLegacyStatCap() * (h ? 2L : 1L);
        if (cap > Integer.MAX_VALUE) cap = Integer.MAX_VALUE;
        // Only the upper end is clamped; smaller values, negatives included, pass through.
        // Example: a legacy cap of 1000 with h set lets values up to 2000 through.
        cir.setReturnValue(value > cap ? (int) cap : value);
    }
}
