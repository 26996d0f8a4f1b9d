/*
 * Calls PlyrSkillsAppend.append on the client at the tail of two JRMCorePacHanC handlers:
 * handleStats3, and handleData when its id is 6. This adds the custom skills to the player's skill
 * data each time one of those packets finishes.
 */
package com.zendarel.dbcadditions.mixin.late.client;

import RalveNor.JRMCore.JRMCorePacHanC;

import com.zendarel.dbcadditions.utils.PlyrSkillsAppend;

import net.minecraft.entity.player.EntityPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JRMCorePacHanC.class, remap = false)
public class MixinJRMCorePacHanC_CustomSkillsToPlyrSkills {

    @Unique
    private static void dbca_appendCustomSkillsToPlyrSkills(EntityPlayer player) {
        PlyrSkillsAppend.append(player);
    }

    /**
     * Runs after the original handler has finished, so the append sees whatever that handler just
     * wrote. Any Throwable from the append is swallowed, so packet handling carries on.
     */
    @Inject(method = "handleStats3(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V", at = @At("TAIL"), remap = false)
    private void dbca_afterHandleStats3(String stats, String preSkills, String extra1, String extra2, EntityPlayer player, CallbackInfo ci) {
        try {
            dbca_appendCustomSkillsToPlyrSkills(player);
        } catch (Throwable ignored) {}
    }

    @Inject(method = "handleData(ILjava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V", at = @At("TAIL"), remap = false)
    private void dbca_afterPlayerDataSync(int id, String data, EntityPlayer player, CallbackInfo ci) {
        // handleData calls with any other id pass through untouched.
        if (id != 6) return;
        try {
            dbca_appendCustomSkillsToPlyrSkills(player);
        } catch (Throwable ignored) {}
    }
}
