package com.zendarel.dbcadditions.mixin.late;

import com.zendarel.dbcadditions.DBCAConfig;

import net.minecraft.client.entity.EntityPlayerSP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/* Cap the client player's upward velocity to the vanilla jump velocity scaled by JumpSpeedCap (percent) */
@Mixin(value = EntityPlayerSP.class, remap = true)
public abstract class MixinPlayerJumpCap {
    private static final double VANILLA_JUMP_MOTION_Y = 0.42D; /* Vanilla jump motionY; capped value = this * (JumpSpeedCap/100) */

    /**
     * At RETURN the cap applies to the motion left after this tick's update. It only runs for the
     * client player.
     */
    @Inject(method = "func_70071_h_", at = @At("RETURN"), remap = true /* onUpdate */)
    private void dbca_capJumpMotionY(CallbackInfo ci) {
        EntityPlayerSP self = (EntityPlayerSP) (Object) this;
        if (self.field_70128_L || self.field_70170_p == null) return;
        // Example: JumpSpeedCap 150 gives a cap of 0.63, and 100 gives 0.42. Only upward motion is
        // capped, so falling is unaffected.
        double cap = VANILLA_JUMP_MOTION_Y * (DBCAConfig.JumpSpeedCap / 100.0D);
        if (self.field_70181_x > cap) self.field_70181_x = cap; /* field_70181_x = motionY (SRG)*/
    }
}
