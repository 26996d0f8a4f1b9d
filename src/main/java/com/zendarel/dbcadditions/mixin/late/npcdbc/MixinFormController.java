/*
 * Answers NPCDBC FormController.get for ids that DBCAUtils marks as DBCA form items, returning a
 * fake Form built by NpcdbcFormUtils; other ids pass to the original method. The fake gets a race,
 * cleared stackable ids and a body display derived from the matching DBCA form, so the client can
 * pick the right body. Bio-android stages are recognised by DBCA form name; other forms take their
 * race, and for race 7 their body prefix and stage, from the first custom race profile whose stage
 * range contains the form.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcFormUtils;
import com.zendarel.dbcadditions.utils.DBCAUtils;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;

import net.minecraft.util.StatCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns fake NPCDBC forms for the NPCDBC ids that stand for DBCA form items.
 */
@Mixin(value = FormController.class, remap = false)
public abstract class MixinFormController {

    /** JRMC race id of the Bio Android race. */
    private static final int BIO_ANDROID_RACE_ID = 6;

    @Inject(method = "get(I)Lkamkeel/npcdbc/api/form/IForm;", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_getDbcaFormItem(int id, CallbackInfoReturnable<IForm> cir) {
        if (!DBCAUtils.isNpcdbcDbcaFormItemId(id)) {
            return;
        }

        int formItemId = DBCAUtils.fromNpcdbcDbcaFormItemId(id);
        FormItem item = FormItemsDBA.getFormItem(formItemId);
        // Without a form item, both names fall back to "dbcadditions.unknown_form_" plus the item
        // id; otherwise the internal name is the display key and the menu name its StatCollector
        // translation, falling back to the key if translation throws.
        String internalName = item != null ? item.getDisplayName() : ("dbcadditions.unknown_form_" + formItemId);
        String menuName;
        try {
            menuName = item != null ? StatCollector.func_74838_a(item.getDisplayName()) : internalName;
        } catch (Throwable ignored) {
            menuName = internalName;
        }

        Form fake = NpcdbcFormUtils.getFakeFormItem(id, internalName, menuName);
        dbca_configureFakeBioAndroidForm(fake, formItemId);
        cir.setReturnValue(fake);
    }

    /**
     * Sets the race, stackable flags and body display of the fake form so the
     * client picks the matching body. bodyType is stored as "prefix:stageId".
     */
    private static void dbca_configureFakeBioAndroidForm(Form fake, int formItemId) {
        if (fake == null) return;

        DBCAForm dbcaForm = DBCAForms.getDBCAFormByItem(formItemId);

        // Bio-android stages use the Bio Android race; otherwise the race comes
        // from the custom profile whose stage range covers this form.
        DBCACustomRaceProfile profile = dbca_profileForForm(dbcaForm);
        try {
            // A bio-android stage name wins with BIO_ANDROID_RACE_ID, then the covering profile's
            // jrmcRaceId, else -1.
            int r;
            if (dbca_isBioAndroidStageFormItem(formItemId)) {
                r = BIO_ANDROID_RACE_ID;
            } else if (profile != null) {
                r = profile.jrmcRaceId;
            } else {
                r = -1;
            }
            fake.setRace(r);
            if (fake.stackable != null) {
                fake.stackable.legendaryID = -1;
                fake.stackable.divineID = -1;
                fake.stackable.majinID = -1;
                fake.stackable.fusionID = -1;
                // vanillaStackable is set for any race id of 6 or above, so profile races at or
                // above that value get it too.
                if (r >= BIO_ANDROID_RACE_ID) {
                    fake.stackable.vanillaStackable = true;
                }
            }
        } catch (Throwable ignored) {
        }

        // Items with no DBCA form get race and stackable settings but no body display.
        if (dbcaForm == null) {
            return;
        }

        try {
            if (fake.display == null) {
                fake.display = new FormDisplay(fake);
            }
            FormDisplay d = fake.display;

            // Only a profile with race id 7 supplies both the stage and the bodyType prefix; every
            // other form uses "bioandroid:" and the fixed name table, so "super_perfect" gives
            // "bioandroid:24".
            boolean greysianForm = profile != null && profile.jrmcRaceId == 7;
            int stageId = greysianForm ? profile.formNameToStage(dbcaForm.getName())
                : dbca_stageIdForDbcaForm(dbcaForm);
            d.bodyType = (greysianForm ? profile.bodyTypePrefix : "bioandroid:") + stageId;
            if (d.bodyColors == null) {
                d.bodyColors = new FormDisplay.BodyColor();
            }

            // Seed body colors from the form's colors with per-stage tweaks.
            // Only fields still unset (-1) are overwritten.
            int color = dbcaForm.getEyeColor(false, false);
            // The colour cascades from eye to bar to ki and finally 0xFFFFFF when each is -1;
            // hairColor is always replaced with it.
            if (color == -1) color = dbcaForm.getBarColor(false, false);
            if (color == -1) color = dbcaForm.getKiColor(false, false);
            if (color == -1) color = 0xFFFFFF;
            d.bodyColors.hairColor = color;
            int bodyCM = color;
            int bodyC2 = color;
            // Stage 22 resets both candidates to -1, so its body colours keep whatever the display
            // held; stages 24 to 28 override bodyCM and stage 25 also bodyC2, while other stages
            // use the seed colour for both.
            switch (stageId) {
                case 22: // semi_perfect: leave both unset
                    bodyCM = -1;
                    bodyC2 = -1;
                    break;
                case 24: // super_perfect
                    bodyCM = 0xFF4E6A;
                    break;
                case 25: // perfect_god / golden_perfect
                    bodyCM = 0xFACB08;
                    bodyC2 = 0xABA3A0;
                    break;
                case 26: // cell_max_larva
                    bodyCM = 0xFF1E15;
                    break;
                case 27: // uncontrolled_max
                    bodyCM = 0xFF1E15;
                    break;
                case 28: // perfect_max
                    bodyCM = 0xFF1E15;
                    break;
                default:
            }
            if (d.bodyColors.bodyCM == -1) d.bodyColors.bodyCM = bodyCM;
            if (d.bodyColors.bodyC2 == -1) d.bodyColors.bodyC2 = bodyC2;
        } catch (Throwable ignored) {
        }
    }

    /** Custom profile whose stage range covers {@code form}, else null. */
    private static DBCACustomRaceProfile dbca_profileForForm(DBCAForm form) {
        // Profiles are checked in allProfiles order, and the first whose inclusive
        // stageMin..stageMax range holds the stage of the form's name wins; a null form gives
        // null.
        if (form == null) return null;
        for (DBCACustomRaceProfile profile : DBCACustomRaceProfile.allProfiles()) {
            int stage = profile.formNameToStage(form.getName());
            if (stage >= profile.stageMin && stage <= profile.stageMax) return profile;
        }
        return null;
    }

    /** DBCA bio-android form name -> bio-android stage id; unknown names map to perfect (23). */
    private static int dbca_stageIdForDbcaForm(DBCAForm form) {
        // A null form, a throwing getName and a null name all map to 23, as unknown names do.
        if (form == null) return 23;
        String n;
        try { n = form.getName(); } catch (Throwable ignored) { return 23; }
        if (n == null) return 23;
        switch (n) {
            case "semi_perfect":       return 22;
            case "super_perfect":      return 24;
            case "perfect_god":
            case "golden_perfect":     return 25;
            case "cell_max_larva":     return 26;
            case "uncontrolled_max":   return 27;
            case "perfect_max":        return 28;
            case "perfect":
            default:                   return 23;
        }
    }

    /** True when this DBCA form is one of the eight bio-android stage definitions. */
    private static boolean dbca_isBioAndroidStageFormItem(int formItemId) {
        // Looks the form up again by item id; a null form, a null name or any thrown error gives
        // false.
        try {
            DBCAForm f = DBCAForms.getDBCAFormByItem(formItemId);
            if (f == null) return false;
            String n = f.getName();
            if (n == null) return false;
            switch (n) {
                case "semi_perfect":
                case "perfect":
                case "super_perfect":
                case "perfect_god":
                case "golden_perfect":
                case "cell_max_larva":
                case "uncontrolled_max":
                case "perfect_max":
                    return true;
                default:
                    return false;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
