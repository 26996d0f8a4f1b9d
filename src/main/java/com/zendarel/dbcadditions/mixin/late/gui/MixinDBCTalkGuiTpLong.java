/*
 * Makes the DBC talk screen show TP above JRMCore's int cap, and keeps the client's long TP value
 * fresh while the screen is open. Opening the screen sends a DBUPacketTpRequest. Each drawScreen
 * call may send another, at most once per 20 counts of the player's field_70173_aa, while curTP
 * sits at the cap. During drawing, the numSep-family calls print a capped curTP as the compact
 * long value, and every drawn string passes through dbca_replaceTpInString. Both paths read the
 * value through dbca_getClientTpLong, which caches into DBCAClientData.tpLong.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.DragonBC.common.Gui.DBCTalkGui;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.packets.DBUPacketTpRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DBCTalkGui.class, remap = false)
public class MixinDBCTalkGuiTpLong {

    /**
     * Starting at -9999 lets the first drawScreen request go out at once. Because the field is
     * static, it persists across openings of the screen.
     */
    @Unique private static int dbca_lastTpReqTick = -9999;

    @Unique
    private static long dbca_getClientTpLong() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return DBCAClientData.tpLong;
            NBTTagCompound pres = DataUtils.nbt(mc.field_71439_g, "pres");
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
                if (pres.func_150297_b("dbcaTpLong", 8)) {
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
        } catch (Throwable ignored) {}
        return DBCAClientData.tpLong;
    }

    /**
     * When the GUI opens, immediately ask server for a TP sync.
     */
    @Inject(method = {"initGui", "func_73866_w_"}, at = @At("TAIL"))
    private void dbca_requestTpSyncOnOpen(CallbackInfo ci) {
        try {
            // This send leaves dbca_lastTpReqTick unchanged, so the periodic check may send again
            // soon after.
            DBUPackets.sendToServer(new DBUPacketTpRequest());
        } catch (Throwable ignored) {}
    }

    /**
     * While the GUI is open, periodically request TP sync when vanilla saturates.
     */
    @Inject(method = {"drawScreen", "func_73863_a"}, at = @At("HEAD"))
    private void dbca_requestTpSyncWhileOpen(int x, int y, float f, CallbackInfo ci) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;

            int t = mc.field_71439_g.field_70173_aa;
            // If the last request was at 100, counts 101 to 119 return here and 120 may send.
            if (t - dbca_lastTpReqTick < 20) return;

            int maxTp = 2000000000;
            try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}

            long tpLong = dbca_getClientTpLong();
            // Sends while the int curTP is capped but the long value is not above the cap, meaning
            // no larger value has arrived yet. Once tpLong exceeds the cap, these requests stop.
            if (tpLong < 0 || (JRMCoreH.curTP >= maxTp && tpLong <= maxTp)) {
                dbca_lastTpReqTick = t;
                DBUPackets.sendToServer(new DBUPacketTpRequest());
            }
        } catch (Throwable ignored) {}
    }

    @Unique
    private static String dbca_replaceTpInString(String s) {
        if (s == null) return null;

        int maxTp = 2000000000;
        try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}
        long tpLong = dbca_getClientTpLong();
        // Text is rewritten only when the long TP exceeds the cap.
        if (tpLong <= maxTp) return s;

        int p = 0;
        // Skips leading '§' pairs and spaces; each '§' also consumes the character after it.
        while (p + 1 < s.length()) {
            char c = s.charAt(p);
            if (c == '§') { p += 2; continue; }
            if (c == ' ') { p++; continue; }
            break;
        }

        // Example: for "§eTP: 2,000,000,000", p stops at 2 after "§e" and the label matches.
        // valueStart then skips the space to 6, valueEnd runs to the end, and the digits are
        // replaced by the compact form.
        if (!s.regionMatches(p, "TP:", 0, 3)) return s;

        String compact = DBCANumberFormat.compactTp(tpLong);
        int valueStart = p + 3;
        while (valueStart < s.length() && s.charAt(valueStart) == ' ') valueStart++;

        while (valueStart + 1 < s.length() && s.charAt(valueStart) == '§') valueStart += 2;
        while (valueStart < s.length() && s.charAt(valueStart) == ' ') valueStart++;

        int valueEnd = valueStart;
        while (valueEnd < s.length()) {
            char ch = s.charAt(valueEnd);
            if ((ch >= '0' && ch <= '9') || ch == ',' || ch == '.' || ch == '_') {
                valueEnd++;
                continue;
            }
            break;
        }

        if (valueEnd <= valueStart) return s;
        // A letter right after the digits, as in "TP: 100k", leaves the string unchanged.
        if (valueEnd < s.length() && Character.isLetter(s.charAt(valueEnd))) return s;

        return s.substring(0, valueStart) + compact + s.substring(valueEnd);
    }

    @Redirect(
            method = {"drawScreen", "func_73863_a"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSep(J)Ljava/lang/String;")
    )
    private String dbca_redirectNumSep(long value) {
        long tpLong = dbca_getClientTpLong();
        int maxTp = 2000000000;
        try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}

        // Example: with the cap, curTP and value all at 2,000,000,000 and tpLong at 3,500,000,000,
        // this returns compactTp(3500000000). Any other value goes to the original formatter.
        if (tpLong >= 0L && tpLong > maxTp && JRMCoreH.curTP == maxTp && value == JRMCoreH.curTP) {
            return DBCANumberFormat.compactTp(tpLong);
        }
        return JRMCoreH.numSep(value);
    }

    @Redirect(
            method = {"drawScreen", "func_73863_a"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSep(JC)Ljava/lang/String;")
    )
    private String dbca_redirectNumSepC(long value, char sep) {
        long tpLong = dbca_getClientTpLong();
        int maxTp = 2000000000;
        try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}

        if (tpLong >= 0L && tpLong > maxTp && JRMCoreH.curTP == maxTp && value == JRMCoreH.curTP) {
            return DBCANumberFormat.compactTp(tpLong);
        }
        return JRMCoreH.numSep(value, sep);
    }

    @Redirect(
            method = {"drawScreen", "func_73863_a"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort(J)Ljava/lang/String;")
    )
    private String dbca_redirectNumSepShort(long value) {
        long tpLong = dbca_getClientTpLong();
        int maxTp = 2000000000;
        try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}

        if (tpLong >= 0L && tpLong > maxTp && JRMCoreH.curTP == maxTp && value == JRMCoreH.curTP) {
            return DBCANumberFormat.compactTp(tpLong);
        }
        return JRMCoreH.numSepShort(value);
    }

    @Redirect(
            method = {"drawScreen", "func_73863_a"},
            at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort2(J)Ljava/lang/String;")
    )
    private String dbca_redirectNumSepShort2(long value) {
        long tpLong = dbca_getClientTpLong();
        int maxTp = 2000000000;
        try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}

        if (tpLong >= 0L && tpLong > maxTp && JRMCoreH.curTP == maxTp && value == JRMCoreH.curTP) {
            return DBCANumberFormat.compactTp(tpLong);
        }
        return JRMCoreH.numSepShort2(value);
    }

    @Redirect(
            method = {"drawScreen", "func_73863_a"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/FontRenderer;func_78276_b(Ljava/lang/String;III)I"),
            remap = true
    )
    private int dbca_redirectDrawString(FontRenderer fr, String text, int x, int y, int color) {
        // Every string drawn in this method is checked, so TP text built without the numSep calls
        // is rewritten as well.
        return fr.func_78276_b(dbca_replaceTpInString(text), x, y, color);
    }
}
