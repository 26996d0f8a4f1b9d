/*
 * Replaces the TP number in JRMCore's HUD and training bars with a compact long value once the int
 * TP hits its cap. Every numSep-family call in the listed render methods is redirected. The
 * original formatter runs first, then dbca_formatOrVanilla substitutes DBCANumberFormat.compactTp
 * of the long TP when dbca_shouldOverride matches. The long value comes from the player's "pres"
 * compound and is cached in DBCAClientData.tpLong.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiBars;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = JRMCoreGuiBars.class, remap = false)
public class MixinJRMCoreGuiBarsTpLong {

    // Overrides the formatted TP value in the HUD bars with our compact tpLong when the int TP is saturated.

    @Unique
    private static long dbca_getClientTpLong() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            EntityPlayer p = mc == null ? null : mc.field_71439_g;
            if (p != null) {
                NBTTagCompound pres = DataUtils.nbt(p, "pres");
                if (pres != null) {
                    if (pres.func_150297_b("DBCAtplong", 4)) {
                        long v = pres.func_74763_f("DBCAtplong");
                        v = Math.max(0L, v);
                        pres.func_74772_a("dbcaTpLong", v);
                        DBCAClientData.tpLong = v;
                        return v;
                    }
                    if (pres.func_150297_b("DBCAtpLong", 4)) {
                        long v = pres.func_74763_f("DBCAtpLong");
                        v = Math.max(0L, v);
                        pres.func_74772_a("dbcaTpLong", v);
                        DBCAClientData.tpLong = v;
                        return v;
                    }
                    if (pres.func_150297_b("dbcaTpLong", 4)) {
                        long v = pres.func_74763_f("dbcaTpLong");
                        v = Math.max(0L, v);
                        DBCAClientData.tpLong = v;
                        return v;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return DBCAClientData.tpLong;
    }

    @Unique
    private static boolean dbca_shouldOverride(long formattedValue) {
        int maxTp = 2000000000;
        try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}

        long tpLong = dbca_getClientTpLong();
        // Example: a tpLong of 1,500,000,000 under a cap of 2,000,000,000 keeps JRMCore's text.
        if (tpLong <= maxTp) return false;

        // JRMCore stores TP in int; when it clamps it is typically maxTP.
        return JRMCoreH.curTP == maxTp && formattedValue == JRMCoreH.curTP;
    }

    @Unique
    private static String dbca_formatOrVanilla(long value, String vanilla) {
        if (dbca_shouldOverride(value)) {
            // Example: with the cap, curTP and value all at 2,000,000,000 and tpLong at
            // 4,000,000,000, this returns compactTp(4000000000).
            return DBCANumberFormat.compactTp(dbca_getClientTpLong());
        }
        return vanilla;
    }

    @Redirect(method = {"renderTrainGui", "rendern", "rendera", "drawHUD", "drawHUD2", "renderCG"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSep(J)Ljava/lang/String;"),
            remap = false)
    private String dbca_redirectNumSep(long value) {
        // The vanilla string is built before the check, so the original formatter runs even when
        // its result is discarded.
        return dbca_formatOrVanilla(value, JRMCoreH.numSep(value));
    }

    @Redirect(method = {"renderTrainGui", "rendern", "rendera", "drawHUD", "drawHUD2", "renderCG"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSep(JC)Ljava/lang/String;"),
            remap = false)
    private String dbca_redirectNumSepC(long value, char sep) {
        return dbca_formatOrVanilla(value, JRMCoreH.numSep(value, sep));
    }

    @Redirect(method = {"renderTrainGui", "rendern", "rendera", "drawHUD", "drawHUD2", "renderCG"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort(J)Ljava/lang/String;"),
            remap = false)
    private String dbca_redirectNumSepShort(long value) {
        return dbca_formatOrVanilla(value, JRMCoreH.numSepShort(value));
    }

    @Redirect(method = {"renderTrainGui", "rendern", "rendera", "drawHUD", "drawHUD2", "renderCG"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort2(J)Ljava/lang/String;"),
            remap = false)
    private String dbca_redirectNumSepShort2(long value) {
        return dbca_formatOrVanilla(value, JRMCoreH.numSepShort2(value));
    }
}
