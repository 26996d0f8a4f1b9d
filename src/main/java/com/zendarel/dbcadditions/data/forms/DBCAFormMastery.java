/*
 * Reads one form's mastery level for a player out of the persistent "pres" NBT, clamps it to the
 * level cap and turns it into a multiplier bonus. getFormMastery parses the stored string through
 * storedLevel, and the constructor then clamps the result, so every instance holds a level between
 * 0 and maxLevel. Each call builds a fresh Data with its default values, so the cap is always 100
 * and the bonus is 0.01 per level.
 */
package com.zendarel.dbcadditions.data.forms;

import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * A player's mastery of one DBCA form, read from DBCAData.FormMastery. That string holds
 * "formId,level" entries separated by ';', for example "1000,12.5;28,3".
 */
public class DBCAFormMastery {

    /** Per-level effects of mastery and the level cap. */
    public static final class Data {
        /** Multiplier bonus per level: level 50 adds 0.5, so a x2 form becomes x3. */
        public double multiplierPerLevel = 0.01;
        /** Ki drain reduction per level: level 100 halves the drain. */
        public double kiDrainMultiplier = 0.005;
        public float maxLevel = 100.0f;
    }

    public final int formId;
    public final float level;
    public final Data MasteryData;

    private DBCAFormMastery(int formId, float level, Data data) {
        this.formId = formId;
        this.MasteryData = data;
        // NaN and negative levels count as 0; levels above the cap count as the cap.
        this.level = Float.isNaN(level) ? 0.0f : Math.max(0.0f, Math.min(data.maxLevel, level));
    }

    /** Never null: a player without an entry for the form has level 0. */
    public static DBCAFormMastery getFormMastery(EntityPlayer player, int formId) {
        return new DBCAFormMastery(formId, storedLevel(player, formId), new Data());
    }

    /** The bonus added to a base of 1.0. */
    public double calculateMultiplier() {
        // Level 12.5 at the default 0.01 per level gives 0.125, so a caller adding it to 1.0 gets
        // 1.125.
        return level * MasteryData.multiplierPerLevel;
    }

    private static float storedLevel(EntityPlayer player, int formId) {
        if (player == null) return 0.0f;
        NBTTagCompound pres = DataUtils.nbt(player, "pres");
        if (pres == null || !pres.func_74764_b("DBCAData")) return 0.0f;
        String masteries = pres.func_74775_l("DBCAData").func_74779_i("FormMastery");
        if (masteries == null || masteries.isEmpty()) return 0.0f;
        for (String entry : masteries.split(";")) {
            int comma = entry.indexOf(',');
            // Skips entries without a comma and entries that begin with one, since neither has an
            // id before the comma.
            if (comma <= 0) continue;
            try {
                if (Integer.parseInt(entry.substring(0, comma).trim()) != formId) continue;
                // The first well-formed entry for the form wins, so "28,3;28,7" gives form 28
                // level 3. The value is returned unclamped, and the constructor clamps it.
                return Float.parseFloat(entry.substring(comma + 1).trim());
            } catch (NumberFormatException ignored) {
                // A damaged entry is skipped; a later one for the same form can still match.
            }
        }
        return 0.0f;
    }
}
