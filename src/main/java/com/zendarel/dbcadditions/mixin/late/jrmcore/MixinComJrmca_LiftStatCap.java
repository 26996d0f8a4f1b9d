/*
 * Lifts ComJrmca's stat limit and extends its command handler. NKfw4V is answered at its head from
 * the configured tmx, passed through DBCALegacyLimits.lift. Once the original command handler has
 * finished, a "set all max" call also writes DBCA's configured attribute limits to the target
 * player and syncs them.
 */
package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.ComJrmca;
import RalveNor.JRMCore.JRMCoreConfig;

import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.stats.DBCALegacyLimits;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ComJrmca.class, remap = false)
public abstract class MixinComJrmca_LiftStatCap {
    @Inject(method = "NKfw4V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca$liftCheckLimit(CallbackInfoReturnable<Integer> cir) {
        int tmx = JRMCoreConfig.tmx;
        // A tmx above STOCK_JRMC_CAP is cut down to that cap, and anything under 100 becomes 0
        // before lifting. For example, tmx 50 lifts 0 and tmx 500 lifts 500.
        cir.setReturnValue(DBCALegacyLimits.lift(tmx > DBCALegacyLimits.STOCK_JRMC_CAP ? DBCALegacyLimits.STOCK_JRMC_CAP : (tmx < 100 ? 0 : tmx)));
    }

    @Inject(method = "func_71515_b",
            at = @At("TAIL"), require = 1)
    private void dbca$setAllBigIntegerStatsToConfiguredMaximum(ICommandSender sender, String[] args, CallbackInfo ci) {
        // Only set, all and max in the first three arguments, in any case, go on. A null or
        // shorter array returns without touching DBCA attributes.
        if (args == null || args.length < 3
                || !"set".equalsIgnoreCase(args[0])
                || !"all".equalsIgnoreCase(args[1])
                || !"max".equalsIgnoreCase(args[2])) {
            return;
        }

        // A fourth argument names the target player. Without one, the sender itself is resolved as
        // the player.
        EntityPlayerMP player = args.length > 3 ? CommandBase.func_82359_c(sender, args[3])
                : CommandBase.func_71521_c(sender);
        // This runs at TAIL, after JRMCore has already applied its own handling of the command.
        DBCAAttributes.setAll(player, DBCAAttributeConfig.getLimits().copyValues());
        DBCAAttributeSyncManager.sendFullCurrent(player, player);
    }
}
