/*
 * Intercepts the handler's head and parses the amount into a BigInteger. It then resolves a target
 * player and adds or removes TP through DBCATp. The change and the new total are reported in
 * compact form. Only the early returns before parsing succeeds leave JRMCore to run; every later
 * exit cancels it.
 */
package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.ComJrmctp;

import com.zendarel.dbcadditions.utils.DBCANumberFormat;
import com.zendarel.dbcadditions.utils.DBCATp;

import java.math.BigInteger;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles {@code /jrmctp} with one or two arguments through a BigInteger TP
 * path. Other argument counts and unparsable amounts fall through to JRMCore.
 */
@Mixin(value = ComJrmctp.class, remap = false)
public abstract class MixinComJrmctpDbcaTp {
    @Inject(method = "func_71515_b",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$useCanonicalBigTp(ICommandSender sender, String[] args, CallbackInfo ci) {
        // A null argument array, or one with more than two entries, returns without cancelling, so
        // JRMCore handles it.
        if (args == null || args.length > 2) { return; }
        if (args.length < 1) { return; }

        BigInteger delta;
        // If parseHumanNumber rejects the amount, the method also returns uncancelled, leaving the
        // input to JRMCore.
        try { delta = DBCANumberFormat.parseHumanNumber(args[0]); }
        catch (NumberFormatException ignored) { return; }

        EntityPlayerMP target;
        try {
            if (args.length == 2) {
                target = CommandBase.func_82359_c(sender, args[1]);
            } else if (sender instanceof EntityPlayerMP) {
                target = (EntityPlayerMP) sender;
            } else {
                // A console sender with no name gets an error, and the command is cancelled so
                // JRMCore does not retry it.
                sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED +
                        "A player name is required from the server console."));
                ci.cancel();
                return;
            }
        } catch (CommandException ex) {
            // A failed lookup of the named player is reported in red, and handling stops here.
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + ex.getLocalizedMessage()));
            ci.cancel();
            return;
        }

        // A zero amount takes this add branch.
        if (delta.signum() >= 0) {
            BigInteger result = DBCATp.addBig(target, delta, true);
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "Added "
                    + DBCANumberFormat.formatCompact(delta) + " TP to " + target.func_70005_c_()
                    + " (now " + DBCANumberFormat.formatCompact(result) + ")."));
        } else {
            BigInteger requested = delta.negate();
            BigInteger available = DBCATp.getBig(target);
            // Removal is capped at the player's current TP. With 30 available and -50 requested,
            // 30 is removed and reported.
            BigInteger removed = available.min(requested);
            BigInteger result = DBCATp.addBig(target, removed.negate(), true);
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GREEN + "Removed "
                    + DBCANumberFormat.formatCompact(removed) + " TP from " + target.func_70005_c_()
                    + " (now " + DBCANumberFormat.formatCompact(result) + ")."));
        }

        // Reached only after a successful add or remove, so JRMCore's handler does not also apply
        // the amount.
        ci.cancel();
    }
}
