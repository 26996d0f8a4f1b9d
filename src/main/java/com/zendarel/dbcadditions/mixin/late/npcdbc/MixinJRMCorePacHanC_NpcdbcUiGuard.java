/*
 * Guards the handleTri packet handler against indexing past the UI name and skip arrays by growing
 * both arrays before the handler runs and again right after its first access of the skip array.
 * Both injections are optional (require = 0), so a missing target leaves the handler untouched.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import RalveNor.JRMCore.JRMCorePacHanC;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import io.netty.buffer.ByteBuf;

import kamkeel.npcdbc.util.DBCUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCorePacHanC.class, remap = false)
public class MixinJRMCorePacHanC_NpcdbcUiGuard {
   /**
    * The fewest slots the UI name/skip arrays are grown to.
    */
   private static final int UI_ARRAY_PAD = 64;

   @Inject(method = "handleTri(Lio/netty/buffer/ByteBuf;)V", at = @At("HEAD"), remap = false, require = 0)
   private void dbca$ensureUiArraysHead(ByteBuf ctx, CallbackInfo ci) {
      this.dbca$ensureUiArrays();
   }

   /**
    * If that first access stores a new skip array, this second pass regrows it before the rest of
    * the handler reads it.
    */
   @Inject(method = "handleTri(Lio/netty/buffer/ByteBuf;)V", at = @At(value = "FIELD", target = "LRalveNor/JRMCore/server/config/dbc/JGConfigUltraInstinct;CONFIG_UI_SKIP:[Z", ordinal = 0, shift = At.Shift.AFTER), remap = false, require = 0)
   private void dbca$ensureUiArraysAfterSkip(ByteBuf ctx, CallbackInfo ci) {
      this.dbca$ensureUiArrays();
   }

   // Grows the UI name/skip arrays so the packet handler cannot index past their end
   private void dbca$ensureUiArrays() {
      int levels = JGConfigUltraInstinct.CONFIG_UI_LEVELS;
      // The size is one past the level count but never below the pad: 10 levels gives max(11, 64)
      // = 64, and 100 levels gives 101.
      int size = Math.max(levels + 1, UI_ARRAY_PAD);
      // A short array is replaced, not copied, so its old entries are lost and the new slots start
      // as null names and false skip flags.
      if (DBCUtils.CONFIG_UI_NAME == null || DBCUtils.CONFIG_UI_NAME.length < size) {
         DBCUtils.CONFIG_UI_NAME = new String[size];
      }

      if (JGConfigUltraInstinct.CONFIG_UI_SKIP == null || JGConfigUltraInstinct.CONFIG_UI_SKIP.length < size) {
         JGConfigUltraInstinct.CONFIG_UI_SKIP = new boolean[size];
      }
   }
}
