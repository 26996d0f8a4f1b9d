package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.packets.DBUPacketTpRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCATp;
import com.zendarel.dbcadditions.utils.DBCAUpgradeCost;

import java.util.HashMap;

import kamkeel.npcdbc.client.gui.dbc.StatSheetGui;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps StatSheetGui using our long TP cache for label rendering,
 * and switches the UC label to a long cost.
 *
 * Accurate storage/packets live in {@link com.zendarel.dbcadditions.utils.DBCATp} and {@link com.zendarel.dbcadditions.packets.DBUPackets}.
 */
@Mixin(value = StatSheetGui.class, remap = false)
public class MixinStatSheetGuiTpLongAndUcLong {

    @Shadow private int upgradeCounter;

    @Inject(method = {"initGui", "func_73866_w_"}, at = @At("TAIL"), remap = false, require = 0)
    private void dbca_requestTpLongOnOpen(CallbackInfo ci) {
        // The request is best effort. Any failure is ignored so the screen still opens.
        try {
            DBUPackets.sendToServer(new DBUPacketTpRequest());
        } catch (Throwable ignored) {}
    }

    /**
     * With no ordinal given, every int constant 3 in the button handler becomes 4, not only the
     * wrap limit.
     */
    @ModifyConstant(
        method = "func_146284_a(Lnet/minecraft/client/gui/GuiButton;)V",
        constant = @Constant(intValue = 3),
        remap = false,
        require = 0
    )
    private int dbca_extendUpgradeCounterWrapLimit(int original) {
        // Extend wrap-around to include 4 (x10000).
        return 4;
    }

    /**
     * Returns 0 when there is no client player or the lookup throws, so the label then shows 0.
     */
    @Unique
    private static long dbca_getClientTpLong() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            EntityPlayer player = mc == null ? null : mc.field_71439_g;
            if (player == null) return 0L;
            return DBCATp.get(player);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * After StatSheetGui updates its labels, overwrite the TP and UC labels
     * with values computed from our long cache.
     *
     * Targets both the SRG and the MCP method name.
     */
    @Inject(method = {"func_73876_c", "updateScreen"}, at = @At("TAIL"), remap = false, require = 0)
    private void dbca_forceTpLabelToUseLong(CallbackInfo ci) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return;

            // 1) Once a second, re-request the accurate TP long from the server while
            // curTP sits at the cap and our cache does not exceed it.
            int maxTp = 2000000000;
            try { maxTp = JRMCoreH.getMaxTP(); } catch (Throwable ignored) {}
            // A non-positive max TP falls back to 2,000,000,000.
            if (maxTp <= 0) maxTp = 2000000000;

            long tpLong = dbca_getClientTpLong();
            // field_70173_aa counts ticks, so % 20 fires about once a second at 20 ticks per
            // second. A curTP at the cap may hide a larger value, so a re-request is sent only
            // while the cache has not gone past the cap.
            if ((mc.field_71439_g.field_70173_aa % 20) == 0
                && JRMCoreH.curTP >= maxTp
                && tpLong <= maxTp) {
                DBUPackets.sendToServer(new DBUPacketTpRequest());
            }

            // 2) Overwrite the TP label text with our long cache.
            if (!(((Object) this) instanceof AccessorAbstractJRMCGui)) {
                return;
            }

            AccessorAbstractJRMCGui self = (AccessorAbstractJRMCGui) (Object) this;
            HashMap dynamicLabels = self.dbca_getDynamicLabels();
            if (dynamicLabels == null) return;

            Object tpLabel = dynamicLabels.get("tp");
            if (tpLabel instanceof AccessorJRMCoreLabel) {
                AccessorJRMCoreLabel label = (AccessorJRMCoreLabel) tpLabel;
                String formatted = JRMCoreH.numSep(tpLong);
                String fmt = label.dbca_getDisplayFormat();
                // The label's own format string is reused with one argument. A null format shows
                // the bare text.
                label.dbca_setDisplay((fmt != null) ? String.format(fmt, formatted) : formatted);
            }

            // 2b) Override the "upgradeAmount" label (UC label) for large costs.
            Object ucLabel = dynamicLabels.get("upgradeAmount");
            if (ucLabel instanceof AccessorJRMCoreLabel) {
                AccessorJRMCoreLabel label = (AccessorJRMCoreLabel) ucLabel;
                long costLong = 0L;
                try {
                    costLong = DBCAUpgradeCost.attributeUpgradeCostLong(JRMCoreH.PlyrAttrbts, upgradeCounter);
                } catch (Throwable ignored) {
                    costLong = 0L;
                }

                // The suffix follows the counter step: counter 2 shows " x100", counter 4 shows "
                // x10000", and counter 0 shows no suffix.
                int mul = 1;
                if (upgradeCounter == 1) mul = 10;
                else if (upgradeCounter == 2) mul = 100;
                else if (upgradeCounter == 3) mul = 1000;
                else if (upgradeCounter == 4) mul = 10000;

                String ucText;
                // A cost of zero, including one forced by a failed calculation, shows the
                // LimitReached text instead of a number.
                if (costLong <= 0L) {
                    ucText = JRMCoreH.trl("jrmc", "LimitReached");
                } else {
                    ucText = JRMCoreH.numSep(costLong) + " TP" + (upgradeCounter > 0 ? (" x" + mul) : "");
                }

                String fmt = label.dbca_getDisplayFormat();
                label.dbca_setDisplay((fmt != null) ? String.format(fmt, ucText) : ucText);
            }
        } catch (Throwable ignored) {}
    }
}
