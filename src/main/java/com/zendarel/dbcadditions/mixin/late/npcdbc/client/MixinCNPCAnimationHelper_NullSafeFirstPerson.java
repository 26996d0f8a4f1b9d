/*
 * Guards the start of renderLimbs and cancels it in several cases: the client or its field_71439_g
 * is null, that player is of the bio-android race, the first-person model or any of its four
 * checked parts is null, or any of these checks throws. When every check passes, the original limb
 * rendering runs normally.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.zendarel.dbcadditions.utils.DataUtils;

import kamkeel.npcdbc.client.CNPCAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;

import noppes.npcs.client.ClientEventHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CNPCAnimationHelper.class, remap = false)
public class MixinCNPCAnimationHelper_NullSafeFirstPerson {

    @Inject(method = "renderLimbs", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void dbca_guardNullFirstPersonModel(CallbackInfo ci) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            // A null client or player cancels at once, because the later checks read from both.
            if (mc == null || mc.field_71439_g == null) { ci.cancel(); return; }

            if (DataUtils.isBioAndroidRace(mc.field_71439_g)) { ci.cancel(); return; }

            ModelBiped model = ClientEventHandler.firstPersonModel;
            if (model == null || model.field_78112_f == null || model.field_78113_g == null
                    || model.field_78123_h == null || model.field_78124_i == null) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Any exception during the checks also cancels, so the limbs are skipped rather than
            // the error reaching the render loop.
            ci.cancel();
        }
    }
}
