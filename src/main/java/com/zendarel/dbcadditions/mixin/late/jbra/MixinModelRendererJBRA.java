/*
 * Stops a JBRA model part from drawing itself when its visibility flag is off. The flag is checked
 * at the start of every render call of the part; visible parts draw unchanged.
 */
package com.zendarel.dbcadditions.mixin.late.jbra;

import RalveNor.JBRA.ModelRendererJBRA;

import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * JBRA parts honour the vanilla visibility flag, so the parts BioAndroidVisibilitySnapshot hides
 * while the imported geometry replaces the body are not drawn.
 */
@Mixin(value = ModelRendererJBRA.class, remap = false)
public abstract class MixinModelRendererJBRA {

    @Inject(method = "func_78785_a(F)V", at = @At("HEAD"), cancellable = true)
    private void dbca$skipHiddenPart(float scale, CallbackInfo ci) {
        // Only the draw is cut short; the part's transform calls are not hooked here and still
        // run.
        if (!((ModelRenderer) (Object) this).field_78806_j) ci.cancel();
    }
}
