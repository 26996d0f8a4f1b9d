/*
 * Would replace JRMCoreH's number-formatting results with a compact TP string read from the client
 * player's data, but it leaves every call untouched because the gate dbca_shouldOverride returns
 * false. Each of the four HEAD injections on the numSep overloads passes its incoming value to
 * that gate. Only when the gate is true would it cancel the original and return
 * DBCANumberFormat.compactTp of the value from dbca_getClientTpLong. That lookup reads the
 * player's "pres" compound, mirrors what it finds into DBCAClientData.tpLong, and falls back to
 * that cached field when nothing can be read.
 */
package com.zendarel.dbcadditions.mixin.late.client;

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
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = JRMCoreH.class, remap = false)
public class MixinJRMCoreHTpFormatLong {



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
                        // Copying into the lowercase key keeps "dbcaTpLong" in step with whichever
                        // uppercase key was found.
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
                    if (pres.func_150297_b("dbcaTpLong", 8)) {
                        // Separators are stripped before parsing, so "1,234_567 " becomes 1234567.
                        // The result is written back as a number under all three keys, so later
                        // calls match the first branch without parsing again.
                        String raw = pres.func_74779_i("dbcaTpLong");
                        if (raw != null) {
                            raw = raw.replace(",", "").replace("_", "").trim();
                            long parsed = Long.parseLong(raw);
                            parsed = Math.max(0L, parsed);
                            pres.func_74772_a("dbcaTpLong", parsed);
                            pres.func_74772_a("DBCAtplong", parsed);
                            pres.func_74772_a("DBCAtpLong", parsed);
                            DBCAClientData.tpLong = parsed;
                            return parsed;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return DBCAClientData.tpLong;
    }

    /**
     * The value is not inspected and the result is constant, so none of the four injections below
     * ever replaces a result.
     */
    @Unique private static boolean dbca_shouldOverride(long formattedValue) {
        // Only DBCAdditions code should intentionally use this TP-specific formatter.
        // Do not auto-override every JRMCoreH.numSep result; that affects BP and other HUD values.
        return false;
    }

    @Inject(method = "numSep(J)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void dbca_numSep(long value, CallbackInfoReturnable<String> cir) {
        // Reached on every call of this overload; with the gate false, execution continues into
        // JRMCoreH's own formatting.
        if (dbca_shouldOverride(value)) {
            cir.setReturnValue(DBCANumberFormat.compactTp(dbca_getClientTpLong()));
        }
    }

    @Inject(method = "numSep(JC)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void dbca_numSepC(long value, char sep, CallbackInfoReturnable<String> cir) {
        if (dbca_shouldOverride(value)) {
            cir.setReturnValue(DBCANumberFormat.compactTp(dbca_getClientTpLong()));
        }
    }

    @Inject(method = "numSepShort(J)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void dbca_numSepShort(long value, CallbackInfoReturnable<String> cir) {
        if (dbca_shouldOverride(value)) {
            cir.setReturnValue(DBCANumberFormat.compactTp(dbca_getClientTpLong()));
        }
    }

    @Inject(method = "numSepShort2(J)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void dbca_numSepShort2(long value, CallbackInfoReturnable<String> cir) {
        if (dbca_shouldOverride(value)) {
            cir.setReturnValue(DBCANumberFormat.compactTp(dbca_getClientTpLong()));
        }
    }
}
