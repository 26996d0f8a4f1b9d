/*
 * Lets forms tied to a custom race profile decide which body colour slots can be customised, by
 * taking over the static BodyColor.canBeCustomized check. The profile is looked up by the form's
 * race id first, then by the form display's body type. Forms with no profile keep the original
 * answer.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;

import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FormDisplay.BodyColor.class, remap = false)
public class MixinFormDisplayBodyColor_BioAndroidBodyStages {

    /**
     * With require = 0, a missing target method leaves the hook unapplied instead of failing at
     * load.
     */
    @Inject(method = "canBeCustomized", at = @At("HEAD"), cancellable = true, require = 0)
    private static void dbca_allowBioAndroidBodySubColors(String type, int race, Form form, CallbackInfoReturnable<Boolean> cir) {
        if (type == null) {
            return;
        }

        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(race);
        if (profile == null && dbca_isCustomRaceBodyType(form)) {
            profile = DBCACustomRaceProfile.byBodyType(form.display.bodyType);
        }
        if (profile == null) {
            return;
        }

        // Comparisons are lowercase, so "BodyC1" and "bodyc1" are treated alike.
        String t = type.toLowerCase();
        // For jrmcRaceId 7 the answer is set for every type, so the original check never runs:
        // "bodycm" gives true and every other type gives false.
        if (profile.jrmcRaceId == 7) {
            cir.setReturnValue("bodycm".equals(t));
            return;
        }

        // For jrmcRaceId 6 only these four types are forced to true; any other type falls through
        // to the original check.
        if (profile.jrmcRaceId == 6) {
            if ("bodycm".equals(t) || "bodyc1".equals(t) || "bodyc2".equals(t) || "bodyc3".equals(t)) {
                cir.setReturnValue(true);
            }
        }
    }

    private static boolean dbca_isCustomRaceBodyType(Form form) {
        return form != null
            && form.display != null
            && form.display.bodyType != null
            && DBCACustomRaceProfile.byBodyType(form.display.bodyType) != null;
    }
}
