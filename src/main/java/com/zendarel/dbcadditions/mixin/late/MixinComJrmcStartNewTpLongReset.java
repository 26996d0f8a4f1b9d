/*
 * Zeroes a player's 64-bit TP bank in DBCATp after JRMCore's command handler resets that
 * character, but only when the first argument contains "startnew". The target is the player named
 * by the second argument, or else the sender itself. If the lookup throws or finds nobody, the
 * bank is left as it was.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.ComJrmc;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCATp;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ComJrmc.class, remap = false)
public class MixinComJrmcStartNewTpLongReset {
	/**
	 * Shift AFTER places this code just past the resetChar call, so the bank is zeroed only on
	 * paths where the handler actually reached that reset.
	 */
	@Inject(method = "func_71515_b", at = @At(value = "INVOKE", target = "LRalveNor/JRMCore/JRMCoreH;resetChar(Lnet/minecraft/entity/player/EntityPlayer;)V", shift = At.Shift.AFTER))
	private void dbca_startnew_resetsLongTp(ICommandSender sender, String[] args, CallbackInfo ci) {
		if (sender == null || args == null || args.length <= 0) return;
		String sub = args[0];
		if (sub == null) return;
		// The match is case-insensitive and by substring, so "StartNew" passes, and so does any
		// longer word that contains it.
		if (!sub.toLowerCase().contains("startnew")) return;

		// Resolve target player: default to sender if no explicit name
		EntityPlayerMP target = null;
		try {
			if (args.length > 1 && args[1] != null && !args[1].trim().isEmpty()) {
				MinecraftServer srv = MinecraftServer.func_71276_C();
				if (srv != null) {
					target = JRMCoreH.getPlayerForUsername(srv, args[1]);
				}
			} else if (sender instanceof EntityPlayerMP) {
				target = (EntityPlayerMP) sender;
			}
		} catch (Throwable ignored) {}
		if (target == null) return;

		// Reset long bank after JRMCore has reset its fields
		DBCATp.set(target, 0L, true);
	}
}
