/*
 * Hands five JRMCoreH static lookups to DBCAClientHelper at their start, passing the original
 * arguments and the callback. The helper can then set a return value and cancel. The mixin holds
 * no logic of its own, and which skills or labels count as custom is decided in the helper.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DBCAClientHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client side: JRMCoreH's skill lookups answer for the local player's custom skills (costs, max
 * level, name) and its translations for custom skills and custom race labels, through the
 * DBCAClientHelper callbacks. Anything they leave alone keeps JRMCore's result.
 */
@Mixin(value = JRMCoreH.class, remap = false)
public abstract class MixinJRMCoreHClientCustomSkills {

    @Inject(method = "skillMindRequirement(Ljava/lang/String;[Ljava/lang/String;[[I)I", at = @At("HEAD"), cancellable = true)
    private static void dbca$customSkillMindCost(String skill, String[] skills, int[][] costs, CallbackInfoReturnable<Integer> cir) {
        // Mind and TP costs share the same shape of skill, skill list and cost table, but each
        // goes to its own helper method.
        DBCAClientHelper.onCustomSkillMindCost(skill, skills, costs, cir);
    }

    @Inject(method = "skillTPCost(Ljava/lang/String;[Ljava/lang/String;[[I)I", at = @At("HEAD"), cancellable = true)
    private static void dbca$customSkillTpCost(String skill, String[] skills, int[][] costs, CallbackInfoReturnable<Integer> cir) {
        DBCAClientHelper.onCustomSkillTpCost(skill, skills, costs, cir);
    }

    @Inject(method = "SklInit(Ljava/lang/String;[Ljava/lang/String;[I)I", at = @At("HEAD"), cancellable = true)
    private static void dbca$customSkillMaxLevel(String skill, String[] skills, int[] maxLevels, CallbackInfoReturnable<Integer> cir) {
        // Unlike the cost lookups, this one carries a flat int[] of max levels rather than a
        // table.
        DBCAClientHelper.onGetMaxLevel(skill, skills, maxLevels, cir);
    }

    @Inject(method = "SklName(Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void dbca$customSkillName(String skill, String[] skills, String[] names, CallbackInfoReturnable<String> cir) {
        // The helper takes the names array before the skill list, the reverse of SklName's own
        // parameter order.
        DBCAClientHelper.onGetSkillName(skill, names, skills, cir);
    }

    @Inject(method = "trl(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void dbca$customTranslation(String mod, String name, CallbackInfoReturnable<String> cir) {
        // Every trl call, whatever the mod and key, reaches the helper first. Only the calls it
        // answers change their result.
        DBCAClientHelper.onGetTranslateNames(mod, name, cir);
    }
}
