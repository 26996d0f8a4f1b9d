package com.zendarel.dbcadditions.mixin.late.npcdbc;

import RalveNor.JRMCore.JRMCorePacHanC;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;

import cpw.mods.fml.common.network.ByteBufUtils;

import io.netty.buffer.ByteBuf;

import kamkeel.npcdbc.util.DBCUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Just before handleTri first reads CONFIG_UI_HEAT_DURATION, reads one level name and one skip
 * flag for the level index held in i4.
 */
@Mixin(value = JRMCorePacHanC.class, remap = false, priority = 1000)
public class MixinJRMCorePacHanC_NpcdbcUiFix {

    @Inject(
        method = "handleTri(Lio/netty/buffer/ByteBuf;)V",
        at = @At(
            value = "FIELD",
            target = "LRalveNor/JRMCore/server/config/dbc/JGConfigUltraInstinct;CONFIG_UI_HEAT_DURATION:[I",
            ordinal = 0,
            shift = At.Shift.BEFORE
        ),
        remap = false,
        require = 0
    )
    private void dbca$readUiConfigPadding(
        ByteBuf buffer,
        CallbackInfo ci,
        @Local(name = "i4") LocalIntRef i4
    ) {
        final int idx = i4.get();
        final int levels = JGConfigUltraInstinct.CONFIG_UI_LEVELS;
        if (idx < 0 || idx >= levels) {
            // Out-of-range level: still consume the name and skip flag to keep the buffer aligned
            try {
                ByteBufUtils.readUTF8String(buffer);
            } catch (Throwable ignored) {
            }
            try {
                buffer.readBoolean();
            } catch (Throwable ignored) {
            }
            return;
        }

        // Each array is reallocated when it is null or shorter than the level count.
        // Reallocation drops every earlier entry, so if the count goes from 3 to 4, names stored
        // for levels 0 to 2 are lost.
        if (DBCUtils.CONFIG_UI_NAME == null || DBCUtils.CONFIG_UI_NAME.length < levels) {
            DBCUtils.CONFIG_UI_NAME = new String[levels];
        }
        if (JGConfigUltraInstinct.CONFIG_UI_SKIP == null || JGConfigUltraInstinct.CONFIG_UI_SKIP.length < levels) {
            JGConfigUltraInstinct.CONFIG_UI_SKIP = new boolean[levels];
        }

        // The name must be read before the flag to match the order in the packet.
        DBCUtils.CONFIG_UI_NAME[idx] = ByteBufUtils.readUTF8String(buffer);
        JGConfigUltraInstinct.CONFIG_UI_SKIP[idx] = buffer.readBoolean();
    }
}
