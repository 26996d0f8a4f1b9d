/*
 * Pads the Ultra Instinct config arrays at the start of each config write, so each is at least as
 * long as the level count. Each array is replaced only when it is null or shorter. Longer arrays
 * are left as they are, and a negative level count is treated as zero.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import io.netty.buffer.ByteBuf;

import kamkeel.npcdbc.util.DBCUtils;

import java.util.Arrays;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server side of the UI config padding: the config packet carries a level name and a skip flag
 * for every Ultra Instinct level (read by MixinJRMCorePacHanC_NpcdbcUiFix), so before it is
 * written the name and skip arrays are grown to the level count. Existing entries are kept; new
 * names are empty and new flags false.
 */
@Mixin(value = JRMCoreH.class, remap = false)
public abstract class MixinJRMCoreH_ConfigSyncPadding {

    @Inject(method = "writeTri(Lio/netty/buffer/ByteBuf;)V", at = @At("HEAD"))
    private static void dbca$padUiConfig(ByteBuf buffer, CallbackInfo ci) {
        int levels = Math.max(0, (int) JGConfigUltraInstinct.CONFIG_UI_LEVELS);
        String[] names = DBCUtils.CONFIG_UI_NAME;
        if (names == null || names.length < levels) {
            String[] padded = names == null ? new String[levels] : Arrays.copyOf(names, levels);
            // For example, with three names and five levels, copyOf leaves nulls at 3 and 4, and
            // this loop sets them to empty. From a null array, every slot is filled.
            for (int i = names == null ? 0 : names.length; i < levels; i++) padded[i] = "";
            DBCUtils.CONFIG_UI_NAME = padded;
        }
        boolean[] skip = JGConfigUltraInstinct.CONFIG_UI_SKIP;
        if (skip == null || skip.length < levels) {
            JGConfigUltraInstinct.CONFIG_UI_SKIP = skip == null ? new boolean[levels] : Arrays.copyOf(skip, levels);
        }
    }
}
