/*
 * After EntityPlayer's eye-height method returns (matched under func_70047_e or getEyeHeight),
 * replaces the result with 3.0f, but only for the instance that is Minecraft's field_71439_g and
 * only when BioAndroidNewModelRenderer.shouldRaiseEyeHeight returns true; every other player keeps
 * the original value.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import com.zendarel.dbcadditions.client.render.BioAndroidNewModelRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityPlayer.class)
public abstract class MixinEntityPlayerBioAndroidEyeHeight {

    @Inject(method = { "func_70047_e", "getEyeHeight" }, at = @At("RETURN"), cancellable = true)
    private void dbca_setFormFiveEyeHeight(CallbackInfoReturnable<Float> cir) {
        EntityPlayer player = (EntityPlayer)(Object)this;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g != player || !BioAndroidNewModelRenderer.shouldRaiseEyeHeight(player)) {
            return;
        }
        cir.setReturnValue(3.0f);
    }
}
