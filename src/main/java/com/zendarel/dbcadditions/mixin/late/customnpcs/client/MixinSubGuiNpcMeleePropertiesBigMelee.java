/*
 * Lets the CustomNPCs melee properties screen show and accept an exact melee strength instead of
 * an integer. After the screen builds its widgets, text field 1 is unlocked and filled from
 * DBCACustomNpcMelee.format of the shadowed stats. When that field loses focus, its text is parsed
 * and stored through DBCACustomNpcMelee, the field is rewritten from the stored value, and the
 * screen's own handling is skipped.
 */
package com.zendarel.dbcadditions.mixin.late.customnpcs.client;

import com.zendarel.dbcadditions.integration.customnpcs.DBCACustomNpcMelee;

import noppes.npcs.DataStats;
import noppes.npcs.client.gui.SubGuiNpcMeleeProperties;
import noppes.npcs.client.gui.util.GuiNpcTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SubGuiNpcMeleeProperties.class, remap = false)
public abstract class MixinSubGuiNpcMeleePropertiesBigMelee {
    @Shadow private DataStats stats;

    @Inject(method = "func_73866_w_", at = @At("RETURN"), require = 1)
    private void dbca$showExactMelee(CallbackInfo ci) {
        GuiNpcTextField field = ((SubGuiNpcMeleeProperties) (Object) this).getTextField(1);
        if (field == null) return;
        // All three numeric filters are cleared so the field can hold whatever text format()
        // produces.
        field.integersOnly = false;
        field.floatsOnly = false;
        field.doublesOnly = false;
        field.func_146180_a(DBCACustomNpcMelee.format(this.stats));
    }

    @Inject(method = "unFocused", at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$parseExactMelee(GuiNpcTextField field, CallbackInfo ci) {
        // Other fields return early and keep the screen's own unFocused handling.
        if (field == null || field.id != 1) return;

        try {
            DBCACustomNpcMelee.set(this.stats, DBCACustomNpcMelee.parse(field.func_146179_b()));
            field.func_146180_a(DBCACustomNpcMelee.format(this.stats));
        } catch (RuntimeException ex) {
            // If parsing or storing fails, the field goes back to the value already stored instead
            // of keeping the rejected text.
            field.func_146180_a(DBCACustomNpcMelee.format(this.stats));
        }

        // Cancelling at HEAD stops the original unFocused from reading field 1 again as a plain
        // number.
        ci.cancel();
    }
}
