/*
 * Makes JRMCore's getRightMultiArray return a shared 1x1 array holding 1.0 for race ids of 6 or
 * more that have a custom race profile. Other ids keep JRMCore's own arrays.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = JRMCoreH.class, remap = false, priority = 900)
public abstract class MixinJRMCoreH_NpcdbcBioMultiplier {

    /**
     * Every caller gets this same instance, so writing into it would change the result for all
     * custom races.
     */
    @Unique
    private static final float[][] DBCA_CUSTOM_BASE_MULTIPLIER = new float[][] {{1.0f}};

    @Inject(method = "getRightMultiArray(I)[[F", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void dbca_customRaceMultiplierArray(int race, CallbackInfoReturnable<float[][]> cir) {
        if (race >= 6 && DBCACustomRaceProfile.byJrmcRace(race) != null) {
            cir.setReturnValue(DBCA_CUSTOM_BASE_MULTIPLIER);
        }
    }
}
