/*
 * Runs at each return of missionRewardTP2, after JRMCore's own calculation, and clamps a reward
 * whose true product is too large for an int to the int maximum.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreMm;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SagaTpFixLongTransformer writes the reward text of missionRewardTP2 as a long product; the
 * int it returns still wraps. A product above the int range returns Integer.MAX_VALUE instead of
 * a negative TP amount; every other result is left as JRMCore computed it.
 */
@Mixin(value = JRMCoreMm.class, remap = false)
public abstract class MixinJRMCoreMm {

    @Inject(method = "missionRewardTP2(Ljava/util/ArrayList;II)I", at = @At("RETURN"), cancellable = true)
    private static void dbca$saturateRewardTp(ArrayList list, int amount, int multiplier, CallbackInfoReturnable<Integer> cir) {
        // 50000 * 50000 = 2,500,000,000 wraps to -1,794,967,296 as an int.
        if ((long) amount * (long) multiplier > Integer.MAX_VALUE) {
            // Both factors are widened to long before multiplying, so the test itself cannot wrap.
            // The smallest square that crosses the limit is 46341 * 46341 = 2,147,488,281.
            // Products below the int range are not clamped.
            cir.setReturnValue(Integer.MAX_VALUE);
        }
    }
}
