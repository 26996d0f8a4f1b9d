/*
 * Guards JRMCore's four round overloads, float and double with and without a rounding-mode
 * argument, against non-finite input. At the head of each, an infinite or NaN value makes the call
 * return zero at once, skipping the original body; finite values run unchanged.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = JRMCoreH.class, remap = false)
public class MixinJRMCoreHSafeRound {

    @Inject(method = "round(FI)F", at = @At("HEAD"), cancellable = true, remap = false)
    private static void safeRoundFloat2(float d, int decimalPlace, CallbackInfoReturnable<Float> cir) {
        // For example, round(Float.NaN, 2) returns 0.0 instead of running JRMCore's rounding, and
        // negative infinity also becomes 0.0 rather than a large negative number.
        if (Float.isInfinite(d) || Float.isNaN(d)) {
            cir.setReturnValue(0f);
        }
    }

    @Inject(method = "round(FII)F", at = @At("HEAD"), cancellable = true, remap = false)
    private static void safeRoundFloat3(float d, int decimalPlace, int rm, CallbackInfoReturnable<Float> cir) {
        if (Float.isInfinite(d) || Float.isNaN(d)) {
            cir.setReturnValue(0f);
        }
    }

    @Inject(method = "round(DI)D", at = @At("HEAD"), cancellable = true, remap = false)
    private static void safeRoundDouble2(double d, int decimalPlace, CallbackInfoReturnable<Double> cir) {
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            cir.setReturnValue(0d);
        }
    }

    @Inject(method = "round(DII)D", at = @At("HEAD"), cancellable = true, remap = false)
    private static void safeRoundDouble3(double d, int decimalPlace, int rm, CallbackInfoReturnable<Double> cir) {
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            cir.setReturnValue(0d);
        }
    }
}
