/*
 * Keeps a form's custom race through NBT by adding a "dbcaRace" key. On write, a display body type
 * that maps to a profile stores the profile's DBCA race id and replaces "race" with its
 * formRaceId; otherwise any stale "dbcaRace" key is removed. On read, a known "dbcaRace" id sets
 * the form race again through setRace.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;

import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;

import net.minecraft.nbt.NBTTagCompound;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Form.class, remap = false)
public abstract class MixinForm_DBCA_RaceNbtSupport {

    @Unique
    private static final String KEY_DBCA_RACE = "dbcaRace";

    @Shadow public FormDisplay display;
    @Shadow public abstract void setRace(int race);

    @Inject(method = "writeToNBT()Lnet/minecraft/nbt/NBTTagCompound;", at = @At("RETURN"), cancellable = true, require = 0)
    private void dbca_writeDbcaRace(CallbackInfoReturnable<NBTTagCompound> cir) {
        NBTTagCompound tag = cir.getReturnValue();
        if (tag == null) {
            return;
        }

        // The profile comes from the display's body type, not from the stored race field.
        DBCACustomRaceProfile profile = display == null ? null : DBCACustomRaceProfile.byBodyType(display.bodyType);
        if (profile != null) {
            tag.func_74768_a(KEY_DBCA_RACE, profile.dbcaRace.ID);
            tag.func_74768_a("race", profile.formRaceId);
        } else if (tag.func_74764_b(KEY_DBCA_RACE)) {
            tag.func_82580_o(KEY_DBCA_RACE);
        }

        cir.setReturnValue(tag);
    }

    /**
     * Runs after the original read, so the race restored here replaces whatever "race" value was
     * read.
     */
    @Inject(method = "readFromNBT(Lnet/minecraft/nbt/NBTTagCompound;)V", at = @At("TAIL"), require = 0)
    private void dbca_readDbcaRace(NBTTagCompound tag, CallbackInfo ci) {
        if (tag == null) {
            return;
        }
        if (!tag.func_74764_b(KEY_DBCA_RACE)) {
            return;
        }

        int dbcaRace = tag.func_74762_e(KEY_DBCA_RACE);
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byDbcaId(dbcaRace);
        if (profile != null) {
            // Calling setRace instead of assigning the field lets any hooks on setRace run.
            setRace(profile.formRaceId);
        }
    }
}
