/*
 * Cancels the JRMCore worn-item body model's render for players drawn with the imported geometry.
 * The check runs before the model draws anything. Non-player entities, and players without the
 * geometry, fall through and render as before.
 */
package com.zendarel.dbcadditions.mixin.late.jbra;

import RalveNor.JRMCore.entity.ModelBipedBody;

import com.zendarel.dbcadditions.client.render.BioAndroidNewModelRenderer;
import com.zendarel.dbcadditions.client.render.GreysianPlayerModelRenderer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * JRMCore's worn-item body model would draw its boxes where a vanilla body is; on a player drawn
 * with the imported geometry the geometry renderer places each piece on its own parts instead
 * (MixinRenderPlayerArmorBioAndroid), so this model draws nothing for them.
 */
@Mixin(value = ModelBipedBody.class, remap = false)
public abstract class MixinModelBipedBody {

    @Inject(method = "func_78088_a(Lnet/minecraft/entity/Entity;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void dbca$skipOnGeometryPlayers(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                            float headYaw, float headPitch, float scale, CallbackInfo ci) {
        if (!(entity instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) entity;
        // The Bio-Android side uses the same test as the armor passes rather than ownsArmor, so
        // this model and MixinRenderPlayerArmorBioAndroid skip together. Greysian players are
        // skipped whenever their geometry owns the armor.
        if (BioAndroidNewModelRenderer.shouldDisableVanillaArmorPass(player) || GreysianPlayerModelRenderer.ownsArmor(player)) {
            ci.cancel();
        }
    }
}
