/*
 * Forces NPC DBC to draw a player's outline through the stencil buffer when outlines are enabled
 * and the player's DBCA race is bio android. For such a player it flags the aura data to use the
 * stencil buffer and returns true without running the original check. Every other case, including
 * a race lookup that throws, falls through to the original method.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.utils.DataUtils;

import kamkeel.npcdbc.config.ConfigDBCClient;
import kamkeel.npcdbc.data.IAuraData;
import kamkeel.npcdbc.util.PlayerDataUtil;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PlayerDataUtil.class, remap = false)
public abstract class MixinPlayerDataUtil_BioAndroidStencil {
   @Inject(method = "useStencilBuffer(Lnet/minecraft/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, require = 0)
   private static void dbca_forceStencilForBioAndroid(Entity targetEntity, CallbackInfoReturnable<Boolean> cir) {
      if (ConfigDBCClient.EnableOutlines) {
         if (targetEntity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer)targetEntity;

            try {
               if (DataUtils.getDBCARace(player) != DBCARaces.BIO_ANDROID.ID) {
                  return;
               }
            } catch (Throwable ignored) {
               return;
            }

            // A failure while flagging the aura data is swallowed, and true is still returned.
            try {
               IAuraData dat = PlayerDataUtil.getAuraData(targetEntity);
               if (dat != null) {
                  dat.useStencilBuffer(true);
               }
            } catch (Throwable e) {
            }

            cir.setReturnValue(true);
         }
      }
   }
}
