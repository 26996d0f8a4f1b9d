/*
 * Replaces the ki values JRMCore's bars read with this mod's client ki cache, mapping BigInteger
 * ki into int. The max is clamped to Integer.MAX_VALUE, and current ki is scaled the same way, so
 * the fill ratio stays correct. Both values are 0 when no positive max is cached.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiBars;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.zendarel.dbcadditions.client.DBCAClientKiCache;

import java.math.BigInteger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = JRMCoreGuiBars.class, remap = false, priority = 9000)
public abstract class MixinJRMCoreGuiBarsDBCAValues {
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    @ModifyReturnValue(method = "getClientEnergy", at = @At("RETURN"))
    private int dbca$overrideClientEnergy(int original) {
        BigInteger max = DBCAClientKiCache.getMaxKi();
        // Without a positive max, 0 is returned so the bar draws empty and no division by zero
        // happens.
        if (max == null || max.signum() <= 0) return 0;
        return dbca$toBarInt(DBCAClientKiCache.getCurKi(), max);
    }

    @ModifyReturnValue(method = "getClientMaxEnergy", at = @At("RETURN"))
    private int dbca$overrideClientMaxEnergy(int original) {
        BigInteger max = DBCAClientKiCache.getMaxKi();
        if (max == null || max.signum() <= 0) return 0;
        return dbca$toBarMaxInt(max);
    }

    private static int dbca$toBarInt(BigInteger value, BigInteger max) {
        if (value == null || value.signum() <= 0) return 0;
        // Scale to INT_MAX whenever the bar maximum is clamped, so the ratio stays correct.
        if (value.compareTo(INT_MAX) <= 0 && max.compareTo(INT_MAX) <= 0) return value.intValue();
        // For example, max 4,294,967,294 (twice INT_MAX) with current 2,147,483,647 gives
        // current*INT_MAX/max = 1,073,741,823, which is half of the clamped max.
        return value.multiply(INT_MAX).divide(max).intValue();
    }

    private static int dbca$toBarMaxInt(BigInteger max) {
        // Anything above int range reports Integer.MAX_VALUE, matching the scale used by
        // dbca$toBarInt.
        return max.compareTo(INT_MAX) <= 0 ? max.intValue() : Integer.MAX_VALUE;
    }
}
