/*
 * Wraps eight JRMCore race lookups with HEAD injections that ask RaceManager about the id first. A
 * found Race supplies the return value, and setting it on the cancellable callback stops the rest
 * of the JRMCore method. When the lookup returns null, nothing is set and JRMCore's own body runs.
 * Every method follows this one pattern, so adding another lookup only needs its descriptor and
 * the matching Race getter.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.race.Race;
import RalveNor.JRMCore.race.RaceManager;
import RalveNor.JRMCore.server.JGRaceHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * JRMCore's per-race lookups for the races RaceManager registers (ids 6 and up) come from their
 * Race definition; native races and unknown ids keep JRMCore's answer.
 */
@Mixin(value = JGRaceHelper.class, remap = false)
public abstract class MixinJGRaceHelper {

    @Inject(method = "raceColor(I)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void dbca$raceColor(int race, CallbackInfoReturnable<String> cir) {
        Race r = RaceManager.fromId(race);
        // For a registered race, JRMCore's own color answer is never reached. Any other id falls
        // through to it untouched.
        if (r != null) cir.setReturnValue(r.getColor());
    }

    @Inject(method = "canColorHair(I)Z", at = @At("HEAD"), cancellable = true)
    private static void dbca$canColorHair(int race, CallbackInfoReturnable<Boolean> cir) {
        Race r = RaceManager.fromId(race);
        if (r != null) cir.setReturnValue(r.isCanColorHair());
    }

    @Inject(method = "defaultHairColor(I)I", at = @At("HEAD"), cancellable = true)
    private static void dbca$defaultHairColor(int race, CallbackInfoReturnable<Integer> cir) {
        Race r = RaceManager.fromId(race);
        if (r != null) cir.setReturnValue(r.getColorHair());
    }

    @Inject(method = "defaultAuraColor(I)I", at = @At("HEAD"), cancellable = true)
    private static void dbca$defaultAuraColor(int race, CallbackInfoReturnable<Integer> cir) {
        Race r = RaceManager.fromId(race);
        if (r != null) cir.setReturnValue(r.getColorAuraDefault());
    }

    @Inject(method = "sizesHeight(I)[F", at = @At("HEAD"), cancellable = true)
    private static void dbca$sizesHeight(int race, CallbackInfoReturnable<float[]> cir) {
        Race r = RaceManager.fromId(race);
        // sizesHeight and sizesWidth both answer from the same Race object, so a registered race's
        // height and width always come from one definition.
        if (r != null) cir.setReturnValue(r.getSizesHeight());
    }

    @Inject(method = "sizesWidth(I)[F", at = @At("HEAD"), cancellable = true)
    private static void dbca$sizesWidth(int race, CallbackInfoReturnable<float[]> cir) {
        Race r = RaceManager.fromId(race);
        if (r != null) cir.setReturnValue(r.getSizesWidth());
    }

    @Inject(method = "attrBPPSF(I)[D", at = @At("HEAD"), cancellable = true)
    private static void dbca$attrBPPSF(int race, CallbackInfoReturnable<double[]> cir) {
        Race r = RaceManager.fromId(race);
        if (r != null) cir.setReturnValue(r.getAttrBPPSF());
    }

    @Inject(method = "isBlocked(I)Z", at = @At("HEAD"), cancellable = true)
    private static void dbca$isBlocked(int race, CallbackInfoReturnable<Boolean> cir) {
        Race r = RaceManager.fromId(race);
        // A registered race's blocked flag comes only from its definition, whatever JRMCore would
        // report for that id.
        if (r != null) cir.setReturnValue(r.isBlocked());
    }
}
