/*
 * Keeps CONFIG_UI_NAME and CONFIG_UI_SKIP large enough while handleTri reads a config packet. At
 * three hook points in that method, the code computes the largest index implied by the attribute
 * multiplier array and CONFIG_UI_LEVELS. It then allocates fresh arrays of that size plus one
 * whenever the current ones are null or shorter. Each hook swallows exceptions, so packet handling
 * carries on even if the resize fails.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.client;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCorePacHanC;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import kamkeel.npcdbc.util.DBCUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCorePacHanC.class, remap = false, priority = 9999)
public class MixinJRMCorePacHanC_UIConfigBounds {

    @Unique
    private static int dbca_uiConfigMaxIndex() {
        float[] multi = JRMCoreConfig.AttributeUpgradeCost_AttributeMulti;
        int fromMulti = multi == null ? 0 : multi.length;
        int fromLevels = (int) JGConfigUltraInstinct.CONFIG_UI_LEVELS;
        return Math.max(fromLevels, fromMulti);
    }

    @Unique
    private static void dbca_growUiConfigArrays(int minSize) {
        // A non-positive size leaves both arrays untouched.
        if (minSize <= 0) {
            return;
        }
        if (DBCUtils.CONFIG_UI_NAME == null || DBCUtils.CONFIG_UI_NAME.length < minSize) {
            // The replacement is a new array with nothing copied over, so existing names become
            // null and skip flags become false.
            DBCUtils.CONFIG_UI_NAME = new String[minSize];
        }
        if (JGConfigUltraInstinct.CONFIG_UI_SKIP == null || JGConfigUltraInstinct.CONFIG_UI_SKIP.length < minSize) {
            JGConfigUltraInstinct.CONFIG_UI_SKIP = new boolean[minSize];
        }
    }

    /**
     * Fires just after the eighth read of CONFIG_UI_LEVELS in handleTri (ordinal 7). With require
     * 0, a missing target is skipped without an error.
     */
    @Inject(
        method = "handleTri",
        at = @At(
            value = "FIELD",
            target = "LRalveNor/JRMCore/server/config/dbc/JGConfigUltraInstinct;CONFIG_UI_LEVELS:B",
            ordinal = 7,
            shift = At.Shift.AFTER
        ),
        remap = false,
        require = 0
    )
    private void dbca_growAfterUiConfigAlloc(CallbackInfo ci) {
        try {
            dbca_growUiConfigArrays(dbca_uiConfigMaxIndex() + 1);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fires just after the first read of CONFIG_UI_ATTACK_RATE in handleTri.
     */
    @Inject(
        method = "handleTri",
        at = @At(
            value = "FIELD",
            target = "LRalveNor/JRMCore/server/config/dbc/JGConfigUltraInstinct;CONFIG_UI_ATTACK_RATE:[[B",
            ordinal = 0,
            shift = At.Shift.AFTER
        ),
        remap = false,
        require = 0
    )
    private void dbca_preGrowUiConfigArrays(CallbackInfo ci) {
        try {
            dbca_growUiConfigArrays(dbca_uiConfigMaxIndex() + 1);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fires before the 24th ByteBuf.readInt call in handleTri (ordinal 23), since INVOKE
     * injections land before the call.
     */
    @Inject(
        method = "handleTri",
        at = @At(
            value = "INVOKE",
            target = "Lio/netty/buffer/ByteBuf;readInt()I",
            ordinal = 23
        ),
        remap = false,
        require = 0
    )
    private void dbca_resizeUiConfigArrays(CallbackInfo ci) {
        try {
            dbca_growUiConfigArrays(dbca_uiConfigMaxIndex() + 1);
        } catch (Throwable ignored) {
        }
    }
}
