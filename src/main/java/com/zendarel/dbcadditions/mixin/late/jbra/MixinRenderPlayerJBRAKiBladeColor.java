/*
 * Replaces the ki colour JBRA asks JRMCore for while drawing equipped ki blades. With custom forms
 * enabled and the player in a DBCA form, the form's ki colour for the player's legendary and
 * divine state is used. Otherwise, or when the form gives no colour, the original call runs with
 * its original arguments.
 */
package com.zendarel.dbcadditions.mixin.late.jbra;

import RalveNor.JBRA.RenderPlayerJBRA;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.client.entity.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Without NPCDBC: a player in a DBCA form with a ki colour gets ki blades in that colour. With
 * NPCDBC the colour already comes through the form NPCDBC sees (MixinFormController), and NPCDBC
 * hooks the same call, so MixinListBuilder lists this only when NPCDBC is absent.
 */
@Mixin(value = RenderPlayerJBRA.class, remap = false)
public abstract class MixinRenderPlayerJBRAKiBladeColor {

    @Redirect(
            method = "renderEquippedItemsJBRA(Lnet/minecraft/client/entity/AbstractClientPlayer;F)V",
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;getPlayerColor(IIIIIZZZZZ)I"))
    private int dbca$formKiBladeColor(int type, int def, int ki, int wKi, int giYr, boolean notGod,
                                      boolean isSSj, boolean isSSj2, boolean isSSj3, boolean isSSj4,
                                      AbstractClientPlayer player, float partialTicks) {
        // With CustomForms off, DBCA forms never change the colour.
        if (DBCAConfig.CustomForms) {
            DBCAForm form = DBCAForms.getForm(DataUtils.getDBCAStateId(player));
            if (form != null) {
                int color = form.getKiColor(DataUtils.legendary(player), DataUtils.divine(player));
                // A result of -1 falls through, so a form without a ki colour leaves JRMCore's
                // colour for the player.
                if (color != -1) return color;
            }
        }
        return JRMCoreH.getPlayerColor(type, def, ki, wKi, giYr, notGod, isSSj, isSSj2, isSSj3, isSSj4);
    }
}
