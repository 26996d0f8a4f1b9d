/*
 * Widens the default divine-race table at the point ConfigDBCEffects.init first stores
 * defaultDivineRaces, so the rest of init sees the padded table.
 */
package com.zendarel.dbcadditions.mixin.late.npcdbc;

import RalveNor.JRMCore.JRMCoreH;

import java.util.Arrays;

import kamkeel.npcdbc.config.ConfigDBCEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Pads NPCDBC's default divine race table with empty entries so it has one entry for every
 * race JRMCore defines.
 */
@Mixin(value = ConfigDBCEffects.class, remap = false)
public class MixinConfigDBCEffects {

    @ModifyVariable(method = "init(Ljava/io/File;)V",
            at = @At(value = "STORE", ordinal = 0),
            name = "defaultDivineRaces",
            remap = false)
    private static String[][] dbca$extendDefaultDivineRaces(String[][] original) {
        // Only a shorter table is changed; existing rows are kept and each added row is an empty
        // array, so with 5 rows and 7 races rows 5 and 6 become empty. A table at least as long is
        // returned unchanged.
        if (original.length < JRMCoreH.Races.length) {
            String[][] extended = Arrays.copyOf(original, JRMCoreH.Races.length);
            for (int i = original.length; i < extended.length; i++) {
                extended[i] = new String[0];
            }
            return extended;
        }
        return original;
    }
}
