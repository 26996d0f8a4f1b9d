package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCATp;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCoreH.class, remap = false)
public class MixinJRMCoreHTpIntBankBridge {

	// When JRMCoreH.setInt lowers jrmcTpint while the 64-bit TP bank exceeds the max TP,
	// route the spending into the bank instead.
	@Inject(method = "setInt(ILnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)V", at = @At("HEAD"), cancellable = true)
	private static void dbca_bridgeTpSpendToLong(int newValue, EntityPlayer player, String key, CallbackInfo ci) {
		if (player == null || key == null) return;
		// Only the server side moves spending into the bank.
		if (player.field_70170_p != null && player.field_70170_p.field_72995_K) return;
		if (!"jrmcTpint".equals(key)) return;
		int maxTp;
		try {
			maxTp = JRMCoreH.getMaxTP();
		} catch (Throwable t) {
			// Fallback cap used if JRMCore cannot report one.
			maxTp = 2000000000;
		}
		long tpLong = DBCATp.get(player);
		if (tpLong <= maxTp) return; // Below TP cap, let vanilla handle
		int oldValue;
		try {
			oldValue = JRMCoreH.getInt(player, key);
		} catch (Throwable t) {
			return; // Don't interfere
		}
		if (oldValue < maxTp) return; // Not yet at cap; allow vanilla increments
		if (newValue < oldValue) {
			// A negative new value counts as 0: old 2000000000 set to -5 spends 2000000000 from
			// the bank.
			long cost = oldValue - Math.max(0, newValue);
			DBCATp.spend(player, cost, true);
			// Raising the value, or lowering it while below the cap, still goes through to
			// JRMCore.
			ci.cancel();
		}
	}
}
