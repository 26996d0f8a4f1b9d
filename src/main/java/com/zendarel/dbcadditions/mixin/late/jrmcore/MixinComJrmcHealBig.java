/*
 * Runs ComJrmcHealMirror.handleHealBig in place of ComJrmcHeal's command handler, so every use of
 * the heal command takes the mirror's path.
 */
package com.zendarel.dbcadditions.mixin.late.jrmcore;

import RalveNor.JRMCore.ComJrmcHeal;

import com.zendarel.dbcadditions.jrmcore.mirror.ComJrmcHealMirror;

import net.minecraft.command.ICommandSender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ComJrmcHeal.class, remap = false)
public abstract class MixinComJrmcHealBig {
    @Inject(method = "func_71515_b",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void dbca$useBigHealAmounts(ICommandSender sender, String[] args, CallbackInfo ci) {
        ComJrmcHealMirror.handleHealBig(sender, args);
        // Cancelling after the mirror call stops JRMCore's own handler body from running for these
        // arguments.
        ci.cancel();
    }
}
