/*
 * Widens the multiplier fields of NPC-DBC's form mastery editor, using the same rule as the
 * general form editor: any bound at or beyond ±10000 becomes ±1e9.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import kamkeel.npcdbc.client.gui.global.form.SubGuiFormMastery;

import noppes.npcs.client.gui.util.GuiNpcTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SubGuiFormMastery.class, remap = false)
public class MixinSubGuiFormMastery_BigMulti {

    private static final float DBCA_MULTI_CAP = 1_000_000_000f;

    @Redirect(
        method = {"initGui","func_73866_w_"},
        at = @At(value = "INVOKE", target = "Lnoppes/npcs/client/gui/util/GuiNpcTextField;setMinMaxDefaultFloat(FFF)V"),
        remap = false,
        require = 0
    )
    private void dbca$raiseMultiplierCaps(GuiNpcTextField field, float min, float max, float defaultValue) {
        // For example, a max of 10000 becomes 1e9, while a max of 100 is left unchanged.
        if (max >= 10000f) max = DBCA_MULTI_CAP;
        if (min <= -10000f) min = -DBCA_MULTI_CAP;
        field.setMinMaxDefaultFloat(min, max, defaultValue);
    }
}
