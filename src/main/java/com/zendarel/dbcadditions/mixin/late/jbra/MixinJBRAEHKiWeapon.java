/*
 * Redirects the arm transform applied before a ki weapon is drawn. Only the right arm's postRender
 * is intercepted. The Greysian geometry is tried first, then the Bio-Android geometry when it owns
 * the player. If neither applies a transform, the original call runs with the same scale.
 */
package com.zendarel.dbcadditions.mixin.late.jbra;

import RalveNor.JBRA.JBRAEH;

import com.zendarel.dbcadditions.client.render.BioAndroidNewModelRenderer;
import com.zendarel.dbcadditions.client.render.GreysianPlayerModelRenderer;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Ki blades and scythes follow the imported geometry's right arm: the weapon's arm transform is
 * the geometry's instead of the vanilla arm's when the player is drawn with it.
 */
@Mixin(value = JBRAEH.class, remap = false)
public abstract class MixinJBRAEHKiWeapon {

    @Redirect(
            method = "renderKiWeapon(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/client/model/ModelBiped;F)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/ModelRenderer;func_78794_c(F)V"))
    private void dbca$kiWeaponInGeometryArm(ModelRenderer arm, float scale, EntityPlayer player, ModelBiped model, float partialTicks) {
        if (arm == model.field_78112_f) {
            // When a transform method returns true, the vanilla postRender is skipped, so a second
            // arm transform is not applied on top of the geometry's.
            if (GreysianPlayerModelRenderer.applyKiWeaponTransform(model, player)) return;
            if (BioAndroidNewModelRenderer.ownsArmor(player)
                    && BioAndroidNewModelRenderer.applyKiWeaponTransform(model, player)) return;
        }
        arm.func_78794_c(scale);
    }
}
