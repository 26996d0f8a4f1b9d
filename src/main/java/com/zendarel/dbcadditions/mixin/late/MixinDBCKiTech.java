/*
 * Runs at the start of DBC's static Ascend key handler on the client. It decides from the DBCA
 * form selection and the Oozaru target state whether DBC may handle this key press at all.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.DragonBC.common.DBCKiTech;

import com.zendarel.dbcadditions.client.DBCANativeTransformCharge;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.utils.DBCAOozaruTransform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * DBC's own ascend charge is skipped while a DBCA charge owns the transformation: the Oozaru
 * gesture, a native form picked in the DBCA menu, or a Greysian form. Those charge through
 * DBCAOozaruCharge, DBCANativeTransformCharge and DBCAClientGreysianTransform and send their own
 * request, so DBC must not send a second DBCPascend for the same hold.
 */
@Mixin(value = DBCKiTech.class, remap = false)
public abstract class MixinDBCKiTech {

    @Inject(method = "Ascend(Lnet/minecraft/client/settings/KeyBinding;)V", at = @At("HEAD"), cancellable = true)
    private static void dbca$yieldToDbcaCharge(KeyBinding key, CallbackInfo ci) {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // While no local player exists, nothing is checked and DBC's handler runs as usual.
        if (player == null) return;
        // An unknown selection gives null. The Greysian test is then false, and the native-form
        // check receives null.
        FormItem selected = FormItemsDBA.getFormItem(DBCAClientData.selectedForm);
        boolean greysian = selected != null && selected.isCustomForm() && DBCAForms.greysianRank(selected.customForm) > 0;
        // Any one of the three conditions is enough. The Greysian test runs first and, when true,
        // skips the other two lookups.
        if (greysian
                || DBCANativeTransformCharge.isSelectedNativeForm(player, selected)
                || DBCAOozaruTransform.getTargetState(player) != DBCAOozaruTransform.NO_TARGET) {
            // Cancelling at HEAD skips the whole of Ascend for this call, DBC's charge included.
            ci.cancel();
        }
    }
}
