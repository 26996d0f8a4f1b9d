/*
 * Shows the player's own battle power in full on the HUD bars once it exceeds Integer.MAX_VALUE.
 * The numSepShort and numSepShort2 calls in the listed render methods go through
 * dbca_formatOrVanilla, which swaps in JRMCoreH.numSep only for a value equal to JRMCoreHC.BPC_ME.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiBars;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHC;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = JRMCoreGuiBars.class, remap = false)
public class MixinJRMCoreGuiBarsBpLong {

    @Unique
    private static boolean dbca_isPlayerBp(long value) {
        try { return value == JRMCoreHC.BPC_ME; }
        catch (Throwable ignored) { return false; }
    }

    @Unique
    private static String dbca_formatOrVanilla(long value, String vanilla) {
        // Example: with BPC_ME and the value both at 3,000,000,000, this returns numSep's string.
        // At 2,000,000,000, or for any other stat, the short form is kept.
        if (dbca_isPlayerBp(value) && value > Integer.MAX_VALUE) return JRMCoreH.numSep(value);
        return vanilla;
    }

    @Redirect(method = {"rendern", "rendera", "drawHUD", "drawHUD2", "renderCG"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort(J)Ljava/lang/String;"),
            remap = false)
    private String dbca_redirectNumSepShort(long value) { return dbca_formatOrVanilla(value, JRMCoreH.numSepShort(value)); }

    @Redirect(method = {"rendern", "rendera", "drawHUD", "drawHUD2", "renderCG"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort2(J)Ljava/lang/String;"),
            remap = false)
    private String dbca_redirectNumSepShort2(long value) { return dbca_formatOrVanilla(value, JRMCoreH.numSepShort2(value)); }
}
