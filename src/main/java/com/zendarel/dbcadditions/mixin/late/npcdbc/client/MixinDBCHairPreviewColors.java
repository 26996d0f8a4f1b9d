/*
 * Brackets each DBCHair.renderHairs call with begin and end calls to NpcdbcHairPreviewColors. The
 * per-part hair renderers that run during the call can then look up the active hair model and its
 * display. The begin call is made at the head of the method and the end call at its return, always
 * for the same model instance.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcHairPreviewColors;

import kamkeel.npcdbc.client.model.part.hair.DBCHair;
import kamkeel.npcdbc.data.npc.DBCDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DBCHair.class, remap = false)
public abstract class MixinDBCHairPreviewColors {
    @Shadow public DBCDisplay display;

    @Inject(method = "renderHairs(Lkamkeel/npcdbc/data/npc/DBCDisplay;)V",
            at = @At("HEAD"),
            remap = false,
            require = 0)
    private void dbca$beginHairColors(DBCDisplay display, CallbackInfo ci) {
        // When the argument is null, the model's own shadowed display field is passed instead.
        NpcdbcHairPreviewColors.begin((DBCHair)(Object)this, display != null ? display : this.display);
    }

    @Inject(method = "renderHairs(Lkamkeel/npcdbc/data/npc/DBCDisplay;)V",
            at = @At("RETURN"),
            remap = false,
            require = 0)
    private void dbca$endHairColors(DBCDisplay display, CallbackInfo ci) {
        // Closes the state that begin opened for this hair model once renderHairs returns
        // normally.
        NpcdbcHairPreviewColors.end((DBCHair)(Object)this);
    }
}
