/*
 * Patches NPC-DBC's general form editor so forms can target two more races, "Bio-Android" and
 * "Greysian", and can use much larger multipliers. The race selector receives two extra labels.
 * `getRaceButton` and `getRaceIndex` translate between those button indices and form race ids with
 * an offset of two. Before each button event, a form whose body type matches a custom race profile
 * gets its race reset and its body-type stage clamped.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;

import kamkeel.npcdbc.client.gui.global.form.SubGuiFormGeneral;
import kamkeel.npcdbc.data.form.Form;

import net.minecraft.client.gui.GuiButton;

import noppes.npcs.client.gui.util.GuiNpcTextField;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SubGuiFormGeneral.class, remap = false)
public class MixinSubGuiFormGeneral_BioAndroidRaceOption {

    /**
     * The multiplier bound used in place of the editor's own ±10000-or-wider limits.
     */
    @Unique private static final float DBCA_MULTI_CAP = 1000000000f;

    @Shadow public Form form;

    /**
     * Intercepts every `setMinMaxDefaultFloat` call in `initGui`. Only bounds at or beyond ±10000
     * are widened, so a field set to (-10000, 10000, 1) becomes (-1e9, 1e9, 1), while narrower
     * ranges pass through unchanged.
     */
    @Redirect(
            method = {"initGui", "func_73866_w_"},
            at = @At(value = "INVOKE", target = "Lnoppes/npcs/client/gui/util/GuiNpcTextField;setMinMaxDefaultFloat(FFF)V"),
            remap = false,
            require = 0
    )
    private void dbca$raiseGeneralFormMultiplierCap(GuiNpcTextField field, float min, float max, float defaultValue) {
        if (min <= -10000f) min = -DBCA_MULTI_CAP;
        if (max >= 10000f) max = DBCA_MULTI_CAP;
        field.setMinMaxDefaultFloat(min, max, defaultValue);
    }

    /**
     * Argument 5 is the label array of the `GuiNpcButton` constructor. Only the 8-entry array
     * starting with "general.allRaces" is extended, so the other buttons built in `initGui` keep
     * their labels.
     */
    @ModifyArg(
            method = {"initGui", "func_73866_w_"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnoppes/npcs/client/gui/util/GuiNpcButton;<init>(IIIII[Ljava/lang/String;I)V"
            ),
            index = 5,
            require = 0
    )
    private String[] dbca_extendRaceRestrictionList(String[] original) {
        if (original == null || original.length != 8) return original;
        if (!"general.allRaces".equals(original[0])) return original;
        // The original eight labels keep indices 0 to 7, and the new labels take indices 8 and 9.
        String[] extended = new String[10];
        System.arraycopy(original, 0, extended, 0, original.length);
        extended[8] = "Bio-Android";
        extended[9] = "Greysian";
        return extended;
    }

    // Button entries are offset by two from the form race id
    @Inject(method = "getRaceButton", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_getRaceButton(int index, CallbackInfoReturnable<Integer> cir) {
        // Only the two appended entries are intercepted here. Every other index falls through to
        // the original mapping.
        if (index == 8 || index == 9) cir.setReturnValue(index - 2);
    }

    @Inject(method = "getRaceIndex", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_getRaceIndex(int race, CallbackInfoReturnable<Integer> cir) {
        // This is the reverse of `getRaceButton`. When the race is unset (-1) but the body type
        // names a custom race, the form's race is also written back as a side effect, not just
        // reported.
        if (DBCACustomRaceProfile.byFormRace(race) != null) {
            cir.setReturnValue(race + 2);
        } else if (race == -1) {
            DBCACustomRaceProfile profile = dbca_profileForForm(form);
            if (profile != null) {
                form.setRace(profile.formRaceId);
                cir.setReturnValue(profile.formRaceId + 2);
            }
        }
    }

    /**
     * The hook is not cancellable, so the original handler still runs afterwards, but it sees the
     * corrected race and stage.
     */
    @Inject(method = "buttonEvent", at = @At("HEAD"), require = 0)
    private void dbca_fixCustomRaceOnButtonEvent(GuiButton button, CallbackInfo ci) {
        DBCACustomRaceProfile profile = dbca_profileForForm(form);
        if (profile == null) return;

        try {
            form.setRace(profile.formRaceId);
            dbca_clampCustomRaceStage(form, profile);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rewrites the body type to the profile prefix plus a stage number. The stage is a named stage
     * if the token matches one, otherwise the parsed integer, and otherwise `stageMin`. A stage of
     * 0 is kept as-is, while other values outside `stageMin`..`stageMax` fall back to `stageMin`.
     */
    @Unique
    private static void dbca_clampCustomRaceStage(Form form, DBCACustomRaceProfile profile) {
        if (form == null || form.display == null || form.display.bodyType == null) return;

        String bodyType = form.display.bodyType.trim();
        if (!profile.matchesBodyType(bodyType)) return;

        String token = bodyType.substring(profile.bodyTypePrefix.length()).trim();

        int stage = profile.mapNamedStage(token);
        if (stage == Integer.MIN_VALUE) {
            try {
                stage = Integer.parseInt(token);
            } catch (NumberFormatException ignored) {
                stage = profile.stageMin;
            }
        }

        if (stage != 0 && (stage < profile.stageMin || stage > profile.stageMax)) {
            stage = profile.stageMin;
        }

        form.display.bodyType = profile.bodyTypePrefix + stage;
    }

    @Unique
    private static DBCACustomRaceProfile dbca_profileForForm(Form form) {
        if (form == null || form.display == null) return null;
        return DBCACustomRaceProfile.byBodyType(form.display.bodyType);
    }
}
