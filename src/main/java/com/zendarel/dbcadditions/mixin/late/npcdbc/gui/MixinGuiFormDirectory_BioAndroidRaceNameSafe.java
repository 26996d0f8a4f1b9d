package com.zendarel.dbcadditions.mixin.late.npcdbc.gui;

import RalveNor.JRMCore.JRMCoreH;

import kamkeel.npcdbc.client.gui.global.form.GuiFormDirectory;
import kamkeel.npcdbc.data.form.Form;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = GuiFormDirectory.class, remap = false)
public abstract class MixinGuiFormDirectory_BioAndroidRaceNameSafe {

    /** Race index for Bio-Android. */
    @Unique
    private static final int BIO_ANDROID_RACE_ID = 6;

    /** Race index for Greysian. */
    @Unique
    private static final int GREYSIAN_RACE_ID = 7;

    /**
     * Built on the first read of a short array and reused on later reads while JRMCoreH.Races
     * stays shorter than 8.
     */
    @Unique
    private static String[] dbca_extendedJrmRaces;

    /**
     * Replaces reads of {@code JRMCoreH.Races} in {@code drawItemDetails} with an array of
     * at least 8 entries, so Bio-Android (6) and Greysian (7) have readable labels.
     * Slot 6 keeps an existing entry and is only filled with {@code "Bio-Android"} when
     * missing; slot 7 is always set to {@code "Greysian"}. The extended array is cached.
     */
    @Redirect(
        method = {
            "drawItemDetails(III)V",
            "drawItemDetails"
        },
        at = @At(
            value = "FIELD",
            opcode = Opcodes.GETSTATIC,
            target = "LRalveNor/JRMCore/JRMCoreH;Races:[Ljava/lang/String;"
        ),
        remap = false,
        require = 0
    )
    private String[] dbca_extendJrmRacesForDirectory() {
        String[] original = JRMCoreH.Races;
        // A null array is passed through unchanged.
        if (original == null) {
            return null;
        }
        if (original.length > 7) {
            // Already long enough; use it as is.
            return original;
        }
        if (dbca_extendedJrmRaces != null && dbca_extendedJrmRaces.length > 7) {
            return dbca_extendedJrmRaces;
        }

        String[] extended = new String[8];
        // Example: with 6 names, slots 0–5 are copied, slot 6 becomes "Bio-Android" and slot 7
        // becomes "Greysian".
        System.arraycopy(original, 0, extended, 0, original.length);
        // The new array always has 8 slots, so the length test always holds. Slot 6 is only filled
        // when the source was too short or held null there.
        if (extended.length > BIO_ANDROID_RACE_ID
            && (original.length <= BIO_ANDROID_RACE_ID || extended[BIO_ANDROID_RACE_ID] == null)) {
            extended[BIO_ANDROID_RACE_ID] = "Bio-Android";
        }
        extended[GREYSIAN_RACE_ID] = "Greysian";

        dbca_extendedJrmRaces = extended;
        return extended;
    }

    /**
     * Bounds-checks {@code form.race()} so it can be used as an index into the race
     * name array: negative values become 0 and values past the end are clamped to the
     * last index. Any failure yields 0.
     */
    @Redirect(
        method = {
            "drawItemDetails(III)V",
            "drawItemDetails"
        },
        at = @At(value = "INVOKE", target = "Lkamkeel/npcdbc/data/form/Form;race()I"),
        remap = false,
        require = 0
    )
    private int dbca_safeRaceIndexForJrmRacesArray(Form form) {
        // A null form, or a race() call that throws, yields index 0.
        int r = 0;
        try {
            r = form == null ? 0 : form.race();
        } catch (Throwable ignored) {
            return 0;
        }
        try {
            // Uses the same extended array that the field redirect returns, so the clamp matches
            // the array actually indexed.
            String[] races = dbca_extendJrmRacesForDirectory();
            if (races == null || races.length <= 0) {
                return 0;
            }
            if (r < 0) {
                return 0;
            }
            // Example: race 9 with 8 names gives index 7.
            if (r >= races.length) {
                return races.length - 1;
            }
            return r;
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
