/*
 * Adds two hooks on JBRA's player renderer for geometry players. The first-person arm hook draws
 * the geometry's right arm in place of JBRA's, and cancels the original only when that draw
 * reports success. The held-item hook redirects each postRender call in the equipped-items pass,
 * replacing the right arm's transform with the geometry's hand transform. In both hooks the
 * Greysian renderer is tried before the Bio-Android one.
 */
package com.zendarel.dbcadditions.mixin.late.jbra;

import RalveNor.JBRA.RenderPlayerJBRA;

import com.zendarel.dbcadditions.client.render.BioAndroidNewModelRenderer;
import com.zendarel.dbcadditions.client.render.GreysianPlayerModelRenderer;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * First person and held items for players drawn with the imported geometry: the right arm is the
 * geometry's arm, and the held item is placed in that arm's hand instead of the vanilla arm's.
 */
@Mixin(value = RenderPlayerJBRA.class, remap = false)
public abstract class MixinRenderPlayerJBRA {

    @Inject(method = "func_82441_a(Lnet/minecraft/entity/player/EntityPlayer;)V", at = @At("HEAD"), cancellable = true)
    private void dbca$renderGeometryArm(EntityPlayer player, CallbackInfo ci) {
        RenderPlayerJBRA renderer = (RenderPlayerJBRA) (Object) this;
        boolean drawn;
        if (GreysianPlayerModelRenderer.ownsArmor(player)) {
            drawn = GreysianPlayerModelRenderer.renderFirstPersonRightArm(renderer.modelMain, player);
        } else if (BioAndroidNewModelRenderer.ownsArmor(player)) {
            drawn = BioAndroidNewModelRenderer.renderFirstPersonRightArm(renderer.modelMain,
                    DBCAForms.getForm(DataUtils.getDBCAState(player)), player);
        } else {
            // Neither geometry owns the player, so the hook returns without cancelling and JBRA
            // draws its usual arm.
            return;
        }
        // A failed draw leaves JBRA's own arm.
        if (drawn) ci.cancel();
    }

    /**
     * The right arm's postRender places the held item; the geometry's hand transform replaces it
     * when it applies. Other parts, and players without the geometry, keep JBRA's transform.
     */
    @Redirect(
            method = "renderEquippedItemsJBRA(Lnet/minecraft/client/entity/AbstractClientPlayer;F)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/ModelRenderer;func_78794_c(F)V"))
    private void dbca$heldItemInGeometryHand(ModelRenderer part, float scale, AbstractClientPlayer player, float partialTicks) {
        RenderPlayerJBRA renderer = (RenderPlayerJBRA) (Object) this;
        // Both field_78112_f and RA of the main model are treated as the right arm; any other part
        // goes straight to postRender.
        if (part == renderer.modelMain.field_78112_f || part == renderer.modelMain.RA) {
            if (GreysianPlayerModelRenderer.applyHeldItemTransform(renderer.modelMain, player)) return;
            // Bio-Android's hand transform is tried only when its geometry owns the player.
            if (BioAndroidNewModelRenderer.ownsArmor(player)
                    && BioAndroidNewModelRenderer.applyHeldItemTransform(renderer.modelMain, player)) return;
        }
        part.func_78794_c(scale);
    }
}
