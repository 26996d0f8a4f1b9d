/*
 * Patches the JRMCore SCM screen to do two things: show a long TP value when it exceeds JRMCore's
 * max, and add 10k and 100k step buttons for attribute upgrades. The long value is read from the
 * player's "pres" NBT, or from the cached DBCAClientData.tpLong, and the server is asked to resync
 * it when the screen opens and every 20 ticks while it is drawn. The two static fields
 * dbca_attrModeOverride and dbca_lastTpReqTick are shared by every instance of the screen, so they
 * survive closing and reopening it.
 */
package com.zendarel.dbcadditions.mixin.late.gui;

import RalveNor.JRMCore.JRMCoreGuiSCM;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.packets.DBUPacketTpRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DataUtils;


import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreGuiSCM.class, remap = false)
public abstract class MixinJRMCoreGuiSCMTpLong extends GuiScreen {

    /**
     * Tick of the last periodic TP request. Starting at -9999 makes the first check pass, since t
     * - (-9999) is at least 20 for any tick count of zero or more.
     */
    @Unique private static int dbca_lastTpReqTick = -9999;

    /**
     * Button ids used by the added buttons, which the actionPerformed hook uses to tell them apart
     * from the screen's own buttons.
     */
    @Unique private static final int DBCA_BTN_ATTR_X10K = 91210;
    @Unique private static final int DBCA_BTN_ATTR_X100K = 91211;

    // Temporary attribute mode override for the SCM attribute upgrade buttons.
    // -1 = no override, 4 = 10k, 5 = 100k
    @Unique private static int dbca_attrModeOverride = -1;

    /**
     * Tries three key spellings in order, each only if it holds an NBT long (type 4). Negative
     * values are clamped to 0, so a stored -5 gives 0, and the result is cached in
     * DBCAClientData.tpLong. If there is no player or tag, or anything throws, the last cached
     * value is returned.
     */
    @Unique
    private static long dbca_getClientTpLong() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            EntityPlayer p = mc == null ? null : mc.field_71439_g;
            if (p != null) {
                NBTTagCompound pres = DataUtils.nbt(p, "pres");
                if (pres != null && pres.func_150297_b("dbcaTpLong", 4)) {
                    long v = pres.func_74763_f("dbcaTpLong");
                    v = Math.max(0L, v);
                    DBCAClientData.tpLong = v;
                    return v;
                }
                if (pres != null && pres.func_150297_b("DBCAtplong", 4)) {
                    long v = pres.func_74763_f("DBCAtplong");
                    v = Math.max(0L, v);
                    DBCAClientData.tpLong = v;
                    return v;
                }
                if (pres != null && pres.func_150297_b("DBCAtpLong", 4)) {
                    long v = pres.func_74763_f("DBCAtpLong");
                    v = Math.max(0L, v);
                    DBCAClientData.tpLong = v;
                    return v;
                }
            }
        } catch (Throwable ignored) {
        }
        return DBCAClientData.tpLong;
    }

    @Unique
    private static boolean dbca_shouldOverride(long formattedValue) {
        // Used only if getMaxTP throws.
        int maxTp = 2_000_000_000;
        try {
            maxTp = JRMCoreH.getMaxTP();
        } catch (Throwable ignored) {
        }

        long tpLong = dbca_getClientTpLong();
        // With a max of 2,000,000,000, a long of 3,000,000,000 passes on, while 1,500,000,000
        // keeps the original text.
        if (tpLong <= maxTp) {
            return false;
        }

        // Only the number equal to curTP is replaced, so other values drawn through the same
        // formatter keep their own text.
        return formattedValue == JRMCoreH.curTP;
    }

    /**
     * One sync request per init; dbca_requestTpSyncWhileOpen handles later refreshes.
     */
    @Inject(method = {"initGui", "func_73866_w_"}, at = @At("TAIL"))
    private void dbca_requestTpSyncOnOpen(CallbackInfo ci) {
        try {
            DBUPackets.sendToServer(new DBUPacketTpRequest());
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = {"initGui", "func_73866_w_"}, at = @At("TAIL"))
    private void dbca_addAttrStepButtons(CallbackInfo ci) {
        try {
            // Positions are offsets from the screen centre, so the buttons move with the window
            // size. The bracketed label marks the active mode, which is static and so carries over
            // on reopen.
            int x = field_146294_l / 2 + 88;
            int y = field_146295_m / 2 - 106;

            field_146292_n.add(new GuiButton(DBCA_BTN_ATTR_X10K, x, y, 40, 20,
                dbca_attrModeOverride == 4 ? "[10k]" : "10k"));
            field_146292_n.add(new GuiButton(DBCA_BTN_ATTR_X100K, x + 42, y, 52, 20,
                dbca_attrModeOverride == 5 ? "[100k]" : "100k"));
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = {"actionPerformed(Lnet/minecraft/client/gui/GuiButton;)V", "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V"},
        at = @At("HEAD"),
        cancellable = true
    , remap = false
    )
    private void dbca_handleAttrStepButtons(GuiButton button, CallbackInfo ci) {
        if (button == null) return;
        // Every other button falls through to the original handler unchanged.
        if (button.field_146127_k != DBCA_BTN_ATTR_X10K && button.field_146127_k != DBCA_BTN_ATTR_X100K) return;

        // Toggle: clicking the already-active mode clears the override (-1)
        if (button.field_146127_k == DBCA_BTN_ATTR_X10K) {
            // Clicking 10k twice goes from -1 to 4 and back to -1; clicking 100k while 10k is
            // active switches straight to 5.
            dbca_attrModeOverride = (dbca_attrModeOverride == 4) ? -1 : 4;
        } else {
            dbca_attrModeOverride = (dbca_attrModeOverride == 5) ? -1 : 5;
        }
        try {
            // Update button labels
            for (Object o : field_146292_n) {
                if (!(o instanceof GuiButton)) continue;
                GuiButton b = (GuiButton) o;
                if (b.field_146127_k == DBCA_BTN_ATTR_X10K) b.field_146126_j = dbca_attrModeOverride == 4 ? "[10k]" : "10k";
                if (b.field_146127_k == DBCA_BTN_ATTR_X100K) b.field_146126_j = dbca_attrModeOverride == 5 ? "[100k]" : "100k";
            }
        } catch (Throwable ignored) {
        }

        // skip the original handler for these buttons
        ci.cancel();
    }

    @Redirect(
        method = {"actionPerformed(Lnet/minecraft/client/gui/GuiButton;)V", "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V"},
        at = @At(
            value = "INVOKE",
            target = "LRalveNor/JRMCore/JRMCoreH;Upg(B)V"
        )
    , remap = false
    )
    private void dbca_redirectAttributeUpgradePacket(byte b) {

        // The upgrade byte encodes mode * 6 + attribute index
        int ub = b & 0xFF;
        int attr = ub % 6;
        int mode = ub / 6;

        int newMode = mode;
        if (dbca_attrModeOverride == 4 || dbca_attrModeOverride == 5) {
            newMode = dbca_attrModeOverride;
        }

        byte out = b;
        if (newMode != mode) {
            out = (byte) (newMode * 6 + attr);
        }

        JRMCoreH.Upg(out);
    }

    @Inject(method = {"drawScreen", "func_73863_a"}, at = @At("HEAD"))
    private void dbca_requestTpSyncWhileOpen(int x, int y, float f, CallbackInfo ci) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;
            int t = mc.field_71439_g.field_70173_aa;
            // Throttles requests to one per 20 ticks of the player's age.
            if (t - dbca_lastTpReqTick < 20) return;

            int maxTp = 2_000_000_000;
            try {
                maxTp = JRMCoreH.getMaxTP();
            } catch (Throwable ignored) {
            }

            long tpLong = dbca_getClientTpLong();
            // Requests a sync when the long value is negative, or when curTP has reached the max
            // but the long value is not above it, meaning the client has no larger value to show
            // yet.
            if (tpLong < 0L || (JRMCoreH.curTP >= maxTp && tpLong <= maxTp)) {
                // The tick is recorded only when a request is sent, so the check runs again on
                // every later frame until a request goes out.
                dbca_lastTpReqTick = t;
                DBUPackets.sendToServer(new DBUPacketTpRequest());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * This and the next three redirects share one rule: each formatting call in drawScreen whose
     * value passes dbca_shouldOverride shows the compact long TP instead.
     */
    @Redirect(
        method = {"drawScreen", "func_73863_a"},
        at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSep(J)Ljava/lang/String;")
    )
    private String dbca_redirectNumSep(long value) {
        if (dbca_shouldOverride(value)) {
            return DBCANumberFormat.compactTp(dbca_getClientTpLong());
        }
        // Any other value keeps JRMCore's own separator format.
        return JRMCoreH.numSep(value);
    }

    @Redirect(
        method = {"drawScreen", "func_73863_a"},
        at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSep(JC)Ljava/lang/String;")
    )
    private String dbca_redirectNumSepC(long value, char sep) {
        if (dbca_shouldOverride(value)) {
            return DBCANumberFormat.compactTp(dbca_getClientTpLong());
        }
        // The separator character is passed through only when the value is not replaced.
        return JRMCoreH.numSep(value, sep);
    }

    @Redirect(
        method = {"drawScreen", "func_73863_a"},
        at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort(J)Ljava/lang/String;")
    )
    private String dbca_redirectNumSepShort(long value) {
        if (dbca_shouldOverride(value)) {
            return DBCANumberFormat.compactTp(dbca_getClientTpLong());
        }
        // Falls back to JRMCore's short format.
        return JRMCoreH.numSepShort(value);
    }

    @Redirect(
        method = {"drawScreen", "func_73863_a"},
        at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;numSepShort2(J)Ljava/lang/String;")
    )
    private String dbca_redirectNumSepShort2(long value) {
        if (dbca_shouldOverride(value)) {
            return DBCANumberFormat.compactTp(dbca_getClientTpLong());
        }
        // Falls back to JRMCore's second short format.
        return JRMCoreH.numSepShort2(value);
    }
}
