/*
 * Takes over JRMCore's TP command at its head, so that the amount is applied to the 64-bit DBCATp
 * bank instead of JRMCore's own TP value. The code parses a signed long amount from the first
 * argument, resolves the target from the second argument or the sender, and checks JRMCore's
 * config flags. It then adds to or subtracts from the bank and cancels the original command. Any
 * plain return that happens before cancel lets JRMCore's own handler run as usual.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.ComJrmctp;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCATp;

import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ComJrmctp.class, remap = false)
public class MixinComJrmctpTpLong {
	/**
	 * Only the paths that call ci.cancel() skip JRMCore's body. Every bare return falls through to
	 * it.
	 */
	@Inject(method = "func_71515_b", at = @At("HEAD"), cancellable = true)
	private void dbca_jrmctp_useLongBank(ICommandSender sender, String[] args, CallbackInfo ci) {
		if (sender == null) return;
		// An empty argument array throws the usage error here, before JRMCore's handler is
		// reached.
		if (args == null || args.length <= 0) throw new WrongUsageException("Usage: '/jrmctp amount [playerName]'");

		// This injection is intended for the "/jrmctp <amount> <player>" style.
		// If we detect the bracketed format coming through here, bail out and let JRMCore handle it.
		try {
			if (args != null && args.length > 2) {
				String a2 = args[2];
				// For example, args {"5", "Bob", "[x]"} return here uncancelled.
				if (a2 != null && a2.contains("[") && a2.contains("]")) return;
			}
		} catch (Throwable ignored) {}

		long delta;
		try {
			// Text such as "abc", "1.5", or a number past the long range is not a valid amount, so
			// it becomes the usage error.
			delta = Long.parseLong(args[0]);
		} catch (Throwable ignored) {
			throw new WrongUsageException("Usage: '/jrmctp amount [playerName]'");
		}

		// Resolve target player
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
		// An unknown name, or a console sender that gives no name, leaves target null and defers
		// to JRMCore.
		if (target == null) return;

		// Permission check based on JRMCore config; if denied, leave it to JRMCore
		try {
			boolean senderIsConsole = !(sender instanceof EntityPlayer);
			// The sender counts as self when its username string equals the target's username
			// string.
			boolean senderIsSelf = sender instanceof EntityPlayer && ((EntityPlayer) sender).func_70005_c_().equals(target.func_70005_c_());
			boolean allow;
			if (senderIsConsole) allow = JRMCoreConfig.ComTPNAC;
			else if (senderIsSelf) allow = JRMCoreConfig.ComTPNAS;
			else allow = JRMCoreConfig.ComTPNAC;
			if (!allow) return;
		} catch (Throwable ignored) {}

		// A zero amount cancels the command without touching the bank.
		if (delta == 0) { ci.cancel(); return; }
		if (delta > 0) {
			DBCATp.add(target, delta, true);
		} else {
			long cost = -delta;
			long cur = DBCATp.get(target);
			long next = cur - cost;
			// Spending clamps the bank at zero. For example, a bank of 300 with an amount of -500
			// gives 300 - 500 = -200, which is stored as 0.
			if (next < 0) next = 0;
			DBCATp.set(target, next, true);
		}
		ci.cancel();
	}
}
