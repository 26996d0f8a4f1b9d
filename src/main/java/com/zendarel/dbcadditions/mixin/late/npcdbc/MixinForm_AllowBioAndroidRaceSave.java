/*
 * Takes over Form.setRace for any race id that maps to a custom race profile. It stores the
 * profile's formRaceId directly and cancels the original setter. Ids without a profile still go
 * through the original setter.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;

import kamkeel.npcdbc.data.form.Form;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Form.class, remap = false)
public abstract class MixinForm_AllowBioAndroidRaceSave {

    @Shadow private int race;

    @Inject(method = "setRace(I)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void dbca_allowBioAndroidRace(int race, CallbackInfo ci) {
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(race);
        if (profile == null) {
            return;
        }

        // Writing the shadowed field and cancelling skips whatever the original setter would do
        // with this id.
        this.race = profile.formRaceId;
        ci.cancel();
    }
}
