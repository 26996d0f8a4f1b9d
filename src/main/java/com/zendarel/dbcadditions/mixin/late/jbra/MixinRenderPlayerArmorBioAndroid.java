/*
 * Takes over the armor render passes for players drawn with the imported geometry. At the start of
 * each pass the Greysian check runs first, then the Bio-Android one. For either, pass 0 draws all
 * armor through the geometry renderer, and every pass returns -1 so JBRA sets up no armor model.
 * Other players get no return value, and JBRA's pass runs.
 */
package com.zendarel.dbcadditions.mixin.late.jbra;

import RalveNor.JBRA.RenderPlayerJBRA;

import com.zendarel.dbcadditions.client.render.BioAndroidNewModelRenderer;
import com.zendarel.dbcadditions.client.render.GreysianPlayerModelRenderer;

import net.minecraft.client.entity.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The vanilla armor passes would draw armor boxes around a vanilla-shaped body. For a player drawn
 * with the imported geometry every pass draws nothing, and at the first pass the geometry renderer
 * places all four armor pieces on its own parts.
 */
@Mixin(value = RenderPlayerJBRA.class, remap = false)
public abstract class MixinRenderPlayerArmorBioAndroid {

    @Inject(method = "func_77032_a(Lnet/minecraft/client/entity/AbstractClientPlayer;IF)I", at = @At("HEAD"), cancellable = true)
    private void dbca$armorOnGeometry(AbstractClientPlayer player, int pass, float partialTicks, CallbackInfoReturnable<Integer> cir) {
        RenderPlayerJBRA renderer = (RenderPlayerJBRA) (Object) this;
        if (GreysianPlayerModelRenderer.ownsArmor(player)) {
            // Drawing only at pass 0 keeps the armor from being drawn once per pass.
            if (pass == 0) GreysianPlayerModelRenderer.renderArmor(renderer.modelMain, player);
            cir.setReturnValue(-1);
        } else if (BioAndroidNewModelRenderer.shouldDisableVanillaArmorPass(player)) {
            if (pass == 0) BioAndroidNewModelRenderer.renderArmor(renderer.modelMain, player);
            cir.setReturnValue(-1);
        }
    }
}
