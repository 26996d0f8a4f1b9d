package com.zendarel.dbcadditions.mixin.late;

import RalveNor.DragonBC.common.DBCKiTech;
import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caps Ki-Dash and Ki-Swoop speed at 10.
 *
 * We clamp the spdFrm return value at 10 in DashKi and FloatKi, cap the
 * speed passed to setThrowableHeading in FloatKi, and clamp horizontal
 * velocity after move.
 */
@Mixin(value = kamkeel.npcdbc.client.DBCMoveHelper.class, remap = false)
public class MixinDBCMoveHelperSpeedCap {

    /**
     * Upper bound on spdFrm's result in DashKi and FloatKi and on the swoop speed. Smaller values
     * pass through unchanged.
     */
    private static final float MAX_ADD = 10.0F;
    private static final double MAX_H_VELOCITY = 10.0;
    private static final float MAX_FLIGHT_VERTICAL = 1.5F;

    /**
     * With require = 0, loading goes on without error if the target call is absent; the cap then
     * simply does not apply.
     */
    @Redirect(
            method = "DashKi",
            at = @At(
                    value = "INVOKE",
                    target = "LRalveNor/JRMCore/JRMCoreH;spdFrm(IIFZZIIF)F"
            )
    ,remap = false,
    require = 0)
    private static float dbca_clampAddDash(
            int baseSpeed, int speedStat, float rate, boolean useTransform,
            boolean isFlying, int statA, int statB, float modifier) {
        // The original spdFrm still runs with all arguments; only its result is capped.
        float val = JRMCoreH.spdFrm(baseSpeed, speedStat, rate, useTransform, isFlying, statA, statB, modifier);
        return Math.min(val, MAX_ADD);
    }

    @Redirect(
            method = "FloatKi",
            at = @At(
                    value = "INVOKE",
                    target = "LRalveNor/JRMCore/JRMCoreH;spdFrm(IIFZZIIF)F"
            ),remap = false,
            require = 0
    )
    private static float dbca_clampAddFloat(
            int baseSpeed, int speedStat, float rate, boolean useTransform,
            boolean isFlying, int statA, int statB, float modifier) {
        float val = JRMCoreH.spdFrm(baseSpeed, speedStat, rate, useTransform, isFlying, statA, statB, modifier);
        return Math.min(val, MAX_ADD);
    }

    /**
     * When move returns, clamp the player's horizontal velocity to
     * MAX_H_VELOCITY, keeping its direction.
     */
    @Inject(
            method = "move",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private static void dbca_capHorizontalVelocity(float strafe, float forward,
                                                    EntityPlayer player, float speed,
                                                    CallbackInfo ci) {
        // Only motion X and Z are scaled, and vertical motion is left as is. For example, 12 and
        // 16 give 20, so the scale is 0.5 and the result is 6 and 8.
        double hVel = Math.sqrt(player.field_70159_w * player.field_70159_w + player.field_70179_y * player.field_70179_y);
        if (hVel > MAX_H_VELOCITY) {
            double scale = MAX_H_VELOCITY / hVel;
            player.field_70159_w *= scale;
            player.field_70179_y *= scale;
        }
    }

    /**
     * Cap the speed passed to setThrowableHeading in FloatKi (Ki Swoop).
     */
    @Redirect(
            method = "FloatKi",
            at = @At(
                    value = "INVOKE",
                    target = "LRalveNor/DragonBC/common/DBCKiTech;setThrowableHeading(Lnet/minecraft/entity/Entity;DDDFF)V"
            ),
            remap = false,
            require = 0
    )
    private static void dbca_capSwoopSpeed(
            Entity e, double mx, double my, double mz, float speed, float rot) {
        // Cap the applied speed to MAX_ADD — rot (divergence) stays unchanged.
        // The heading direction is preserved; only the speed is
        // reduced when it exceeds 10.
        speed = Math.min(speed, MAX_ADD);
        // Direction and rot are passed through; only speed can differ from the original call.
        DBCKiTech.setThrowableHeading(e, mx, my, mz, speed, rot);
    }


}
