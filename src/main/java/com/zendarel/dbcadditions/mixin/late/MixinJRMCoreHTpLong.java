/*
 * Sends JRMCore's server-side TP gains into the 64-bit DBCATp bank. expPls is replaced outright:
 * it adds the gained experience to a stored byte counter, turns each full 10 into race-scaled TP,
 * and writes the leftover back to the counter. tpalgn is not cancelled; when JRMCGID is 0, its TP
 * amount is also added to the bank. Both handlers return early, doing nothing, when the player's
 * world has field_72995_K set.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.JGPlayerMP;

import com.zendarel.dbcadditions.utils.DBCATp;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In-game TP and align Integer-gain methods
 */

@Mixin(value = JRMCoreH.class, remap = false)
public class MixinJRMCoreHTpLong {

	// Replace expPls: every 10 EXP becomes tpGain TP in the 64-bit TP bank.
	@Inject(method = "expPls(Lnet/minecraft/entity/player/EntityPlayer;I)V", at = @At("HEAD"), cancellable = true)
	private static void dbca_expPls_longTp(EntityPlayer player, int expPlus, CallbackInfo ci) {
		if (player == null) return;
		if (player.field_70170_p != null && player.field_70170_p.field_72995_K) return;

		int expCur;
		try {
			expCur = JRMCoreH.getByte(player, "jrmcExp");
		} catch (Throwable t) {
			// If the counter can't be read, the method returns without cancelling, so JRMCore's
			// original expPls runs.
			return;
		}

		int expTotal = expCur + expPlus;
		// A negative total, for example a counter of 3 with expPlus of -8, is clamped to 0.
		if (expTotal < 0) expTotal = 0;

		// Per-race configured TP gain, at least 1
		int tpGain = 1;
		try {
			if (JRMCoreH.DBC()) {
				JGPlayerMP jg = new JGPlayerMP(player);
				jg.connectBaseNBT();
				byte race = jg.getRace();
				float mul = 1.0f;
				if (JRMCoreConfig.TPGainRace != null && race >= 0 && race < JRMCoreConfig.TPGainRace.length) {
					mul = JRMCoreConfig.TPGainRace[race];
				}
				// The result is truncated toward zero and then raised to at least 1. For example,
				// tpgn 3 times 0.5 gives 1.5, which becomes 1; times 0.2 gives 0.6, which becomes
				// 0 and is raised to 1. Any exception leaves tpGain at 1.
				tpGain = (int)(JRMCoreConfig.tpgn * mul);
				if (tpGain < 1) tpGain = 1;
			}
		} catch (Throwable ignored) {}

		// For example, an expTotal of 47 gives 4 increments and a remainder of 7. With a tpGain of
		// 3, the bank gains 12.
		int increments = expTotal / 10;
		int remainder = expTotal - increments * 10;

		if (increments > 0) {
			// Widening to long before multiplying keeps a large increments × tpGain product from
			// overflowing int.
			long delta = (long) increments * (long) tpGain;
			DBCATp.add(player, delta, true);
		}

		// The remainder is always between 0 and 9, so it fits back into the byte counter.
		try { JRMCoreH.setByte(remainder, player, "jrmcExp"); } catch (Throwable ignored) {}
		ci.cancel();
	}

	// Mirror tpalgn TP gains into the 64-bit TP bank when JRMCGID is 0
	@Inject(method = "tpalgn(Lnet/minecraft/entity/player/EntityPlayer;II)V", at = @At("HEAD"))
	private static void dbca_tpalgn_longTp(EntityPlayer player, int tpPlus, int align, CallbackInfo ci) {
		if (player == null) return;
		if (player.field_70170_p != null && player.field_70170_p.field_72995_K) return;
		// Only a zero amount is skipped. A negative tpPlus is passed to add unchanged.
		if (tpPlus == 0) return;
		try {
			int gid = JRMCoreH.getInt(player, "JRMCGID");
			// Nothing is cancelled here, so JRMCore's own tpalgn logic still runs after this add.
			if (gid == 0) {
				DBCATp.add(player, tpPlus, true);
				if (player instanceof EntityPlayerMP) {
				}
			}
		} catch (Throwable ignored) {}
	}
}
