/*
 * Adapts the DBC skills config to extra races and to the mod's big-number cost overrides. After
 * init finishes, the mod's config loads its native DBC overrides from the same Configuration. When
 * init_configs stores defaultValuesTP, the array is widened to the current race count.
 */
package com.zendarel.dbcadditions.mixin.late;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.race.Race;
import RalveNor.JRMCore.race.RaceManager;
import RalveNor.JRMCore.server.config.dbc.JGConfigSkillsDBC;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.DBCAdditions;

import net.minecraftforge.common.config.Configuration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JGConfigSkillsDBC.class, remap = false)
public class MixinJGConfigSkillsDBC {

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private static void dbca_loadBigIntegerCosts(Configuration config, CallbackInfo ci) {
        // Skipped while DBCAdditions has no config object yet.
        if (DBCAdditions.DBCAConfig != null) {
            DBCAConfig.loadNativeDBCOverrides(config);
        }
    }

    @ModifyVariable(
        method = "init_configs",
        at = @At("STORE"),
        name = "defaultValuesTP",
        require = 1
    )
    private static int[][] dbca_extendDefaultValuesTP(final int[][] defaults) {
        final int raceCount = JRMCoreH.Races.length;
        // An array that already covers every race in JRMCoreH.Races is returned untouched.
        if (defaults.length >= raceCount) {
            return defaults;
        }
        final int[][] extended = new int[raceCount][];
        System.arraycopy(defaults, 0, extended, 0, defaults.length);
        for (int raceId = defaults.length; raceId < raceCount; raceId++) {
            final Race race = RaceManager.fromId(raceId);
            // Races beyond the stock array take their default TP row from RaceManager; an id with
            // no registered race gets the five-value fallback row.
            extended[raceId] = race != null ? race.getDefaultTP() : new int[]{3500, 7500, 15000, 30000, 60000};
        }
        return extended;
    }
}
