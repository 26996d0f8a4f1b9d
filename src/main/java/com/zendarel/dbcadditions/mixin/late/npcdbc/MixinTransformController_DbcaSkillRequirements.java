/*
 * Stops a form ascend before it starts when the player does not meet the DBCA requirements for the
 * target form. The form is looked up by id through the form controller. The call is cancelled only
 * when the result is a Form and the bridge rejects it. A null controller, a result that is not a
 * Form (including null), or any exception lets the original ascend run.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.integration.npcdbc.DBCAFormsNpcdbcBridge;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.controllers.TransformController;
import kamkeel.npcdbc.data.form.Form;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TransformController.class, remap = false)
public class MixinTransformController_DbcaSkillRequirements {
   @Inject(method = "handleFormAscend(Lnet/minecraft/entity/player/EntityPlayer;I)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
   private static void dbca_blockAscendIfMissingDbcaRequirements(EntityPlayer player, int id, CallbackInfo ci) {
      try {
         FormController ctrl = FormController.getInstance();
         if (ctrl != null) {
            IForm f = ctrl.get(id);
            if (f instanceof Form) {
               Form target = (Form)f;
               if (!DBCAFormsNpcdbcBridge.canTransformNpcdbcDbcaForm(player, target)) {
                  ci.cancel();
               }
            }
         }
      } catch (Throwable e) {
      }
   }
}
