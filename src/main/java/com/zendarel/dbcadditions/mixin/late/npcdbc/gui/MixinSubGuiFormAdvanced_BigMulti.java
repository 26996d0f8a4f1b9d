/*
 * Intercepts each setMinMaxDefaultFloat call while the advanced form screen builds its fields and
 * raises the cap of wide-ranged fields. Any field whose maximum is at least 10,000 gets a maximum
 * of one billion; smaller ranges keep their maximum, and the minimum and default always pass
 * through unchanged. For example, (1, 10000, 1) becomes (1, 1e9, 1), and (0, 100, 0) stays as it
 * is.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import kamkeel.npcdbc.client.gui.global.form.SubGuiFormAdvanced;

import noppes.npcs.client.gui.util.GuiNpcTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SubGuiFormAdvanced.class, remap = false)
public class MixinSubGuiFormAdvanced_BigMulti {
    private static final float DBCA_MULTI_CAP = 1_000_000_000f;

    @Redirect(
        method = {"initGui", "func_73866_w_"},
        at = @At(
            value = "INVOKE",
            target = "Lnoppes/npcs/client/gui/util/GuiNpcTextField;setMinMaxDefaultFloat(FFF)V"),
        remap = false,
        require = 0)
    private void dbca$raiseMultiplierCap(GuiNpcTextField field, float min, float max, float defaultValue) {
        if (max >= 10_000f) {
            max = DBCA_MULTI_CAP;
        }
        field.setMinMaxDefaultFloat(min, max, defaultValue);
    }
}
