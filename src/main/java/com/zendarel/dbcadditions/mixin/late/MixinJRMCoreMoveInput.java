/*
 * Runs at the head of MoveInputJRMC's update, so the rest of that update reads an already clamped
 * moveModifier; the cap is recomputed from config on every call.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.MoveInputJRMC;

import com.zendarel.dbcadditions.DBCAConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Clamps JRMCore's movement modifier between 0 and the configured running/flying speed cap.
 */
@Mixin(value = MoveInputJRMC.class, remap = false, priority = 9999)
public class MixinJRMCoreMoveInput {

    @Shadow public float moveModifier;

    private static final float MAX_MOVE_MODIFIER = 2.0f;

    @Inject(method = "func_78898_a", at = @At("HEAD"), remap = false, require = 0)
    private void dbca_clampMoveModifier(CallbackInfo ci) {
        float max = dbca_moveModifierCap();
        if (this.moveModifier > max) this.moveModifier = max;
        if (this.moveModifier < 0.0F) this.moveModifier = 0.0F;
    }

    /* Larger of the running and flying speed caps (at least 100%), as a multiplier. */
    private static float dbca_moveModifierCap() {
        int runningCap = DBCAConfig.RunningSpeedCap;
        int flyingCap = DBCAConfig.FlyingSpeedCap;
        int modifier = Math.max(runningCap, flyingCap);
        // Caps are percentages: running 150 and flying 300 give 3.0, while both at 80 are raised
        // to 100 and give 1.0, so the cap never falls below 1.0.
        return Math.max(modifier, 100) * 0.01F;
    }
}
