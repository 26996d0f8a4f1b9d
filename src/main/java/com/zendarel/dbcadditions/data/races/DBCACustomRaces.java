/*
 * Creates the two built-in custom race profiles and adds each to the static lookup maps of
 * DBCACustomRaceProfile. registerAll has to run before any lookup there, because those maps start
 * empty. A second call would put new objects under the same keys, replacing the earlier ones.
 */
package com.zendarel.dbcadditions.data.races;

/**
 * Registers the built-in custom race profiles (Bio-Android, Greysian).
 */
public class DBCACustomRaces {
    public static void registerAll() {
        // Nine slots: slot 0 is the base form, and stages 26 to 33 map to slots 1 to 8. The form
        // ids are out of order, so stage 31 resolves to form id 33, and form id 31 maps back to
        // stage 32.
        new DBCACustomRaceProfile(
            6,      // jrmcRace
            6,      // formRace
            DBCARaces.BIO_ANDROID,
            "bioandroid:",  // bodyTypePrefix
            "Bio-Android",  // displayName
            26, 33,         // stageMin, stageMax
            new int[] { 0, 26, 27, 28, 29, 30, 33, 31, 32 },
            new String[]{ "larva", "imperfect", "semi_perfect", "perfect", "super_perfect",
                          "golden_perfect", "cell_max_larva", "uncontrolled_max", "perfect_max" },
            new String[]{ "display.bioandroid.larva", "display.bioandroid.imperfect",
                          "display.bioandroid.semi_perfect", "display.bioandroid.perfect",
                          "display.bioandroid.super_perfect", "display.bioandroid.golden_perfect",
                          "display.bioandroid.cell_max_larva",
                          "display.bioandroid.uncontrolled_max", "display.bioandroid.perfect_max" },
            8113, 8114      // label / selector widget ids
        ).register();

        // Stages 30 to 32 map to slots 1 to 3, and each form id equals its stage; for stage 31,
        // slot 2 holds form id 31.
        new DBCACustomRaceProfile(
            7,      // jrmcRace
            7,      // formRace
            DBCARaces.GREYSIAN,
            "greysian:",    // bodyTypePrefix
            "Greysian",     // displayName
            30, 32,         // stageMin, stageMax
            new int[] { 0, 30, 31, 32 },
            new String[]{ "base", "greysian_calm", "greysian_emotions_unleashed", "greysian_full_emotions" },
            new String[]{ "display.greysian.base", "display.greysian.calm",
                          "display.greysian.emotions_unleashed", "display.greysian.full_emotions" },
            8215, 8216      // label / selector widget ids
        ).register();

    }
}
