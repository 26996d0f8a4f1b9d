/*
 * Grows the per-race tables in JRMCoreH, JRMCoreConfig, JGConfigDBCGoD and JGConfigUltraInstinct
 * so that races registered here, with ids from 6 upward, have an entry in each one. init registers
 * the races and appends one entry per race to every table, writing many of them back through
 * setStaticField, which uses reflection and falls back to sun.misc.Unsafe. postConfigInit pads
 * config arrays out to the current race count again and turns zero multipliers for ids 6 and up
 * into 1f. Both paths finish by rebuilding the Greysian transformation tables from DBCAConfig.
 */
package RalveNor.JRMCore.race;

import RalveNor.JRMCore.JRMCore;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.race.races.RaceCell;
import RalveNor.JRMCore.race.races.RaceGreysian;
import RalveNor.JRMCore.server.config.dbc.JGConfigDBCGoD;
import RalveNor.JRMCore.server.config.dbc.JGConfigUltraInstinct;

import com.zendarel.dbcadditions.DBCAConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;

public class RaceManager {
    /**
     * Maps race id to race. register keys each entry by 6 plus the current size, so ids stay
     * contiguous from 6 only while entries are added solely through register.
     */
    public static HashMap<Integer, Race> raceSet = new HashMap<>();

    /**
     * Position in JRMCoreH.RaceCanHaveHair where init inserts the next race's hair flag. init
     * increments it after each insert, so successive races land at 6, 7 and so on.
     */
    public static int raceCanHaveHairIndex = 6;

    /**
     * Assigns the next free id: the first race registered gets 6 and the second gets 7.
     * Registering the same instance twice gives it two ids.
     */
    public static void register(Race race) {
        raceSet.put(6 + raceSet.size(), race);
    }

    /**
     * Returns null for an id with no registered race, including 0 to 5.
     */
    public static Race fromId(int id) {
        return raceSet.get(id);
    }

    /**
     * Returns src itself when it is null or already at least newLen long. Otherwise it returns a
     * new array with the old values and defaultValue in the added slots; for example, growing
     * length 6 to 8 with 1f puts 1f at indices 6 and 7. Callers must store the result, because src
     * is not changed.
     */
    private static float[] extendFloat(float[] src, int newLen, float defaultValue) {
        if (src == null || src.length >= newLen) return src;
        float[] newArr = Arrays.copyOf(src, newLen);
        Arrays.fill(newArr, src.length, newLen, defaultValue);
        return newArr;
    }

    /**
     * Added rows are new zero-filled arrays of innerLen, while the existing rows are shared with
     * src.
     */
    private static float[][] extendFloat2D(float[][] src, int newLen, int innerLen) {
        if (src == null || src.length >= newLen) return src;
        float[][] newArr = Arrays.copyOf(src, newLen);
        for (int i = src.length; i < newLen; i++) {
            newArr[i] = new float[innerLen];
        }
        return newArr;
    }

    /**
     * Each added row is its own copy of the template, so editing one race's row never changes
     * another's. With a null template the added rows are empty.
     */
    private static int[][] extendInt2D(int[][] src, int newLen, int[] rowTemplateOrNull) {
        if (src == null || src.length >= newLen) return src;
        int[][] newArr = Arrays.copyOf(src, newLen);
        for (int i = src.length; i < newLen; i++) {
            newArr[i] = rowTemplateOrNull != null ? Arrays.copyOf(rowTemplateOrNull, rowTemplateOrNull.length) : new int[0];
        }
        return newArr;
    }

    /**
     * Writes a static field of cls by name, even a private or final one. It first tries to clear
     * the FINAL bit through Field's own modifiers field, then sets the value. An
     * IllegalAccessException falls back to Unsafe. Any other failure, including a wrong field
     * name, is ignored and leaves the field as it was, so a caller that reads the field afterwards
     * sees the old value.
     */
    private static void setStaticField(Class<?> cls, String fieldName, Object value) {
        try {
            Field f = cls.getDeclaredField(fieldName);
            f.setAccessible(true);
            if (Modifier.isFinal(f.getModifiers())) {
                try {
                    // Any error while clearing FINAL is ignored, and the set below is still
                    // attempted.
                    Field modifiers = Field.class.getDeclaredField("modifiers");
                    modifiers.setAccessible(true);
                    modifiers.setInt(f, f.getModifiers() & ~Modifier.FINAL);
                } catch (Throwable ignored) {
                }
            }
            try {
                f.set(null, value);
            } catch (IllegalAccessException ignored) {
                setStaticFieldUnsafe(f, value);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the value straight into the field's static storage through sun.misc.Unsafe, reached
     * by reflection via its theUnsafe instance. The put method is chosen from the field's declared
     * type, so value must be the boxed form of a primitive field's type, such as an Integer for an
     * int field.
     */
    private static void setStaticFieldUnsafe(Field field, Object value) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);

        Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
        long offset = (Long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
        Class<?> type = field.getType();
        String methodName;
        Class<?> valueType;
        // Reference fields, arrays included, go through putObjectVolatile. The volatile variants
        // publish the write to other threads.
        if (!type.isPrimitive()) {
            methodName = "putObjectVolatile";
            valueType = Object.class;
        } else if (type == Boolean.TYPE) {
            methodName = "putBooleanVolatile";
            valueType = Boolean.TYPE;
        } else if (type == Byte.TYPE) {
            methodName = "putByteVolatile";
            valueType = Byte.TYPE;
        } else if (type == Short.TYPE) {
            methodName = "putShortVolatile";
            valueType = Short.TYPE;
        } else if (type == Character.TYPE) {
            methodName = "putCharVolatile";
            valueType = Character.TYPE;
        } else if (type == Integer.TYPE) {
            methodName = "putIntVolatile";
            valueType = Integer.TYPE;
        } else if (type == Long.TYPE) {
            methodName = "putLongVolatile";
            valueType = Long.TYPE;
        } else if (type == Float.TYPE) {
            methodName = "putFloatVolatile";
            valueType = Float.TYPE;
        } else if (type == Double.TYPE) {
            methodName = "putDoubleVolatile";
            valueType = Double.TYPE;
        } else {
            throw new IllegalArgumentException("Unsupported static field type: " + type);
        }
        unsafeClass.getMethod(methodName, Object.class, long.class, valueType).invoke(unsafe, base, offset, value);
    }

    /**
     * Pads every per-race config array to JRMCoreH.Races.length, which counts the custom races
     * once init has run. Arrays that are already long enough are kept as they are. Mystic damage
     * multipliers pad with -1f and the rest with 1f.
     */
    public static void postConfigInit() {
        int races = JRMCoreH.Races.length;
        JRMCoreConfig.TPGainRateRace = extendFloat(JRMCoreConfig.TPGainRateRace, races, 1f);
        JRMCoreConfig.cTPGainRateRace = extendFloat(JRMCoreConfig.cTPGainRateRace, races, 1f);
        JRMCoreConfig.TPGainRace = extendFloat(JRMCoreConfig.TPGainRace, races, 1f);
        JRMCoreConfig.cTPGainRace = extendFloat(JRMCoreConfig.cTPGainRace, races, 1f);
        JRMCoreConfig.MysticDamMulti = extendFloat(JRMCoreConfig.MysticDamMulti, races, -1f);
        JRMCoreConfig.cMysticDamMulti = extendFloat(JRMCoreConfig.cMysticDamMulti, races, -1f);
        JRMCoreH.TransKaiDrainRace = extendFloat(JRMCoreH.TransKaiDrainRace, races, 1f);
        JRMCoreH.TransKaiDrainORace = extendFloat(JRMCoreH.TransKaiDrainORace, races, 1f);
        ensureGodOfDestructionRaceMultipliers(races);
        ensureUltraInstinctRaceMultipliers(races);

        refreshGreysianTransformationMultipliers();
    }

    /**
     * Pads both god attribute arrays with 1f, then turns any 0f at ids 6 and up into 1f; ids below
     * 6 keep their values. A null array stays null. The results are stored back because padding
     * may have produced new arrays.
     */
    private static void ensureGodOfDestructionRaceMultipliers(int races) {
        float[] attributeMulti = extendFloat(JGConfigDBCGoD.CONFIG_GOD_ATTRIBUTE_MULTI_RACE, races, 1f);
        float[] cAttributeMulti = extendFloat(JGConfigDBCGoD.cCONFIG_GOD_ATTRIBUTE_MULTI_RACE, races, 1f);
        if (attributeMulti != null) {
            for (int i = 6; i < races; i++) {
                if (attributeMulti[i] == 0f) {
                    attributeMulti[i] = 1f;
                }
            }
        }
        if (cAttributeMulti != null) {
            for (int i = 6; i < races; i++) {
                if (cAttributeMulti[i] == 0f) {
                    cAttributeMulti[i] = 1f;
                }
            }
        }
        JGConfigDBCGoD.CONFIG_GOD_ATTRIBUTE_MULTI_RACE = attributeMulti;
        JGConfigDBCGoD.cCONFIG_GOD_ATTRIBUTE_MULTI_RACE = cAttributeMulti;
    }

    /**
     * Applies the same padding to the two-dimensional UI tables, in which each row holds one
     * column per race.
     */
    private static void ensureUltraInstinctRaceMultipliers(int races) {
        JGConfigUltraInstinct.CONFIG_UI_ATTRIBUTE_MULTI_RACE = ensureCustomRaceColumns(JGConfigUltraInstinct.CONFIG_UI_ATTRIBUTE_MULTI_RACE, races);
        JGConfigUltraInstinct.cCONFIG_UI_ATTRIBUTE_MULTI_RACE = ensureCustomRaceColumns(JGConfigUltraInstinct.cCONFIG_UI_ATTRIBUTE_MULTI_RACE, races);
    }

    /**
     * Works in place on each row and returns the same outer array. A null row becomes an all-1f
     * row of length races, a short row is padded with 1f, and any 0f in columns 6 and up becomes
     * 1f. Example: row {2,2,2,2,2,2,0} with races 8 becomes {2,2,2,2,2,2,1,1}. Rows longer than
     * races keep their length.
     */
    private static float[][] ensureCustomRaceColumns(float[][] values, int races) {
        if (values == null) return null;
        for (int i = 0; i < values.length; i++) {
            float[] row = values[i];
            if (row == null) {
                row = new float[races];
                Arrays.fill(row, 1f);
                values[i] = row;
            } else if (row.length < races) {
                int oldLength = row.length;
                row = Arrays.copyOf(row, races);
                Arrays.fill(row, oldLength, races, 1f);
                values[i] = row;
            }
            for (int raceId = 6; raceId < races; raceId++) {
                if (row[raceId] == 0f) {
                    row[raceId] = 1f;
                }
            }
        }
        return values;
    }

    /**
     * Reads the four Greysian multipliers from DBCAConfig. Both init and postConfigInit call this,
     * so the last call's config values win.
     */
    public static void refreshGreysianTransformationMultipliers() {
        applyGreysianTransformationMultipliers(
                DBCAConfig.GreysianCalmMultiplier,
                DBCAConfig.GreysianEmotionsUnleashedMultiplier,
                DBCAConfig.GreysianFullEmotionsMultiplier,
                DBCAConfig.GreysianGodMultiplier);
    }

    /**
     * Each multiplier must be finite and at least 1; anything else falls back to its default (calm
     * 1.5, emotions unleashed 2, full emotions 3, god 3). The negated >= test also catches NaN,
     * since every comparison with NaN is false. Example: calm 0.5 becomes 1.5, while calm 1.2
     * stays 1.2.
     */
    public static void applyGreysianTransformationMultipliers(double calmMultiplier, double emotionsUnleashedMultiplier, double fullEmotionsMultiplier, double godMultiplier) {
        if (!(calmMultiplier >= 1.0D) || Double.isInfinite(calmMultiplier) || Double.isNaN(calmMultiplier)) {
            calmMultiplier = 1.5D;
        }
        if (!(emotionsUnleashedMultiplier >= 1.0D) || Double.isInfinite(emotionsUnleashedMultiplier) || Double.isNaN(emotionsUnleashedMultiplier)) {
            emotionsUnleashedMultiplier = 2.0D;
        }
        if (!(fullEmotionsMultiplier >= 1.0D) || Double.isInfinite(fullEmotionsMultiplier) || Double.isNaN(fullEmotionsMultiplier)) {
            fullEmotionsMultiplier = 3.0D;
        }
        if (!(godMultiplier >= 1.0D) || Double.isInfinite(godMultiplier) || Double.isNaN(godMultiplier)) {
            godMultiplier = 3.0D;
        }

        // Five rows of six columns, in parameter order after an all-1f base row. Each form's
        // multiplier goes in columns 0, 1 and 3, and the other columns stay 1f. Both tables are
        // replaced with new arrays on every call.
        JRMCoreH.TransGreyStBnP = new float[][]{
                {1f, 1f, 1f, 1f, 1f, 1f},
                {(float) calmMultiplier, (float) calmMultiplier, 1f, (float) calmMultiplier, 1f, 1f},
                {(float) emotionsUnleashedMultiplier, (float) emotionsUnleashedMultiplier, 1f, (float) emotionsUnleashedMultiplier, 1f, 1f},
                {(float) fullEmotionsMultiplier, (float) fullEmotionsMultiplier, 1f, (float) fullEmotionsMultiplier, 1f, 1f},
                {(float) godMultiplier, (float) godMultiplier, 1f, (float) godMultiplier, 1f, 1f}
        };
        // Companion table of the same 5 by 6 shape, filled with zeros.
        JRMCoreH.TransGreyStBnF = new int[][] {
                {0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0}
        };
    }

    /**
     * Makes init run once. A second call returns at once, so races are never appended twice.
     */
    private static boolean initialized = false;
    /**
     * Registers the custom races, then appends each race's values to every per-race table. A
     * race's entries land at the position this loop reaches it in raceSet's iteration order.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;
        // Registration order sets the ids: RaceCell gets 6 and RaceGreysian gets 7.
        register(new RaceCell());
        register(new RaceGreysian());

        for (Race race : raceSet.values()) {
            // default body color
            int[] col = race.getColorBodyDefault();
            // Every row of defbodycols gets this race's color array appended, and each row holds
            // the same array object.
            for (int i = 0; i < JRMCoreH.defbodycols.length; i++) {
                JRMCoreH.defbodycols[i] = Arrays.copyOf(JRMCoreH.defbodycols[i], JRMCoreH.defbodycols[i].length + 1);
                JRMCoreH.defbodycols[i][JRMCoreH.defbodycols[i].length - 1] = col;
            }

            int ecol = race.getColorEyeDefault();
            // Appends the eye color to every row of defeyecols in the same way, as a single int
            // per row.
            for (int i = 0; i < JRMCoreH.defeyecols.length; i++) {
                JRMCoreH.defeyecols[i] = Arrays.copyOf(JRMCoreH.defeyecols[i], JRMCoreH.defeyecols[i].length + 1);
                JRMCoreH.defeyecols[i][JRMCoreH.defeyecols[i].length - 1] = ecol;
            }

            // customSknLimits
            int[] rules = race.getRules();
            // Each table is copied one element longer and written back with setStaticField, so the
            // new race's value sits at the last index.
            int[][] customSknLimits = Arrays.copyOf(JRMCoreH.customSknLimits, JRMCoreH.customSknLimits.length + 1);
            customSknLimits[customSknLimits.length - 1] = rules;
            setStaticField(JRMCoreH.class, "customSknLimits", customSknLimits);

            int rulesBCP = race.getRulesBCP();
            int[] customSknLimitsBCP = Arrays.copyOf(JRMCoreH.customSknLimitsBCP, JRMCoreH.customSknLimitsBCP.length + 1);
            customSknLimitsBCP[customSknLimitsBCP.length - 1] = rulesBCP;
            setStaticField(JRMCoreH.class, "customSknLimitsBCP", customSknLimitsBCP);
            
            // Races
            String raceId = race.getId();
            String[] Races = Arrays.copyOf(JRMCoreH.Races, JRMCoreH.Races.length + 1);
            Races[Races.length - 1] = raceId;
            setStaticField(JRMCoreH.class, "Races", Races);
            // This write must follow the Races write, because RACES is read back from
            // JRMCoreH.Races. It grows only if the write above took effect.
            setStaticField(JRMCoreH.class, "RACES", JRMCoreH.Races.length);
            
            // TransNms, trans, TransNmsM
            String[][][] allTransArrays = new String[][][]{
                JRMCoreH.TransNms,
                JRMCoreH.trans,
                JRMCoreH.TransNmsM
            };
            // Each of the three name tables gets a row from getTransformationNames, which is
            // called once per table. The switch maps the loop index back to the field name.
            for (int idx = 0; idx < allTransArrays.length; idx++) {
                String[][] arr = allTransArrays[idx];
                arr = Arrays.copyOf(arr, arr.length + 1);
                arr[arr.length - 1] = race.getTransformationNames();
                switch (idx) {
                    case 0: setStaticField(JRMCoreH.class, "TransNms", arr); break;
                    case 1: setStaticField(JRMCoreH.class, "trans", arr); break;
                    case 2: setStaticField(JRMCoreH.class, "TransNmsM", arr); break;
                }
            }

            // transformationDescendToFormID
            byte[] rowTrans = race.getTransformationDescendToFormID();
            // The field is also read by reflection. If anything here throws, this table does not
            // grow for this race.
            try {
                Field byteField = JRMCoreH.class.getDeclaredField("transformationDescendToFormID");
                byteField.setAccessible(true);
                byte[][] arr = (byte[][]) byteField.get(null);
                arr = Arrays.copyOf(arr, arr.length + 1);
                arr[arr.length - 1] = rowTrans;
                setStaticField(JRMCoreH.class, "transformationDescendToFormID", arr);
            } catch (Exception ignored) {}
            
            // newLen is the race count including this race, and the arrays below are padded to it.
            int newLen = JRMCoreH.Races.length;
            // Because trans has already grown, trans.length equals the race count, so formSize is
            // that count plus the number of non-racial forms. attrSize uses this race's own form
            // count instead; for example, a race with only "Base" gives 1 plus
            // NON_RACIAL_FORMS.length.
            int formSize = JRMCoreH.trans.length + JRMCoreConfig.NON_RACIAL_FORMS.length;
            int attrSize = JRMCoreH.trans[newLen - 1].length + JRMCoreConfig.NON_RACIAL_FORMS.length;
            int[] tpCosts = race.getDefaultTP();
            int[] mindCosts = race.getDefaultMind();

            // Each added row copies the race's TP or mind cost template, so the plain and
            // c-prefixed arrays never share a row.
            JRMCoreH.DBCRacialSkillTPCost = extendInt2D(JRMCoreH.DBCRacialSkillTPCost, newLen, tpCosts);
            JRMCoreH.cDBCRacialSkillTPCost = extendInt2D(JRMCoreH.cDBCRacialSkillTPCost, newLen, tpCosts);
            JRMCoreH.DBCRacialSkillMindCost = extendInt2D(JRMCoreH.DBCRacialSkillMindCost, newLen, mindCosts);
            JRMCoreH.cDBCRacialSkillMindCost = extendInt2D(JRMCoreH.cDBCRacialSkillMindCost, newLen, mindCosts);
            // Grown slots hold the element type's default value.
            JRMCore.configDir_formMastery = Arrays.copyOf(JRMCore.configDir_formMastery, newLen);
            // These pad with the same defaults as postConfigInit. postConfigInit pads only arrays
            // that are still shorter, so it does not overwrite these entries.
            JRMCoreConfig.MysticDamMulti = extendFloat(JRMCoreConfig.MysticDamMulti, newLen, -1f);
            JRMCoreConfig.cMysticDamMulti = extendFloat(JRMCoreConfig.cMysticDamMulti, newLen, -1f);
            JRMCoreConfig.TPGainRateRace = extendFloat(JRMCoreConfig.TPGainRateRace, newLen, 1f);
            JRMCoreConfig.cTPGainRateRace = extendFloat(JRMCoreConfig.cTPGainRateRace, newLen, 1f);
            JRMCoreConfig.TPGainRace = extendFloat(JRMCoreConfig.TPGainRace, newLen, 1f);
            JRMCoreConfig.cTPGainRace = extendFloat(JRMCoreConfig.cTPGainRace, newLen, 1f);
            // New Kaioken cost rows are zeros with formSize slots, and new attribute-bonus rows
            // are zeros with attrSize slots.
            JRMCoreConfig.KaiokenFormHealthCost = extendFloat2D(JRMCoreConfig.KaiokenFormHealthCost, newLen, formSize);
            JRMCoreConfig.cKaiokenFormHealthCost = extendFloat2D(JRMCoreConfig.cKaiokenFormHealthCost, newLen, formSize);
            JRMCoreConfig.AttibuteBonusPerRacialSkill = extendFloat2D(JRMCoreConfig.AttibuteBonusPerRacialSkill, newLen, attrSize);
            JRMCoreConfig.cAttibuteBonusPerRacialSkill = extendFloat2D(JRMCoreConfig.cAttibuteBonusPerRacialSkill, newLen, attrSize);
            JGConfigDBCGoD.CONFIG_GOD_AURA_KI_COST = new float[2];
            // Pads the god attribute multipliers to newLen and gives the custom races 1f instead
            // of 0f.
            ensureGodOfDestructionRaceMultipliers(newLen);
            
            // insert "DBC" right after the last existing "DBC" entry
            String[] RaceAllow = JRMCoreH.RaceAllow;
            // Ends on the last "DBC", not the first, because the loop does not stop at a match.
            int idx = -1;
            for (int i = 0; i < RaceAllow.length; i++) {
                if ("DBC".equals(RaceAllow[i])) {
                    idx = i;
                }
            }
            // Example: {"DBC","DBC","NC"} becomes {"DBC","DBC","DBC","NC"}. With no "DBC" at all,
            // the new entry goes at the end.
            RaceAllow = Arrays.copyOf(RaceAllow, RaceAllow.length + 1);
            if (idx >= 0) {
                System.arraycopy(JRMCoreH.RaceAllow, idx + 1, RaceAllow, idx + 2, JRMCoreH.RaceAllow.length - (idx + 1));
                RaceAllow[idx + 1] = "DBC";
            } else {
                RaceAllow[RaceAllow.length - 1] = "DBC";
            }
            setStaticField(JRMCoreH.class, "RaceAllow", RaceAllow);
            
            // RaceCanHaveHair
            String hairFlag = race.isCanHair() ? "H" : "A";
            String[] RaceCanHaveHair = JRMCoreH.RaceCanHaveHair;
            RaceCanHaveHair = Arrays.copyOf(RaceCanHaveHair, RaceCanHaveHair.length + 1);
            // Shifts every entry from raceCanHaveHairIndex onward one place to the right. The
            // array must hold at least raceCanHaveHairIndex entries, or arraycopy throws
            // IndexOutOfBoundsException. Example: with length 8 and index 6, entries 6 and 7 move
            // to 7 and 8.
            System.arraycopy(JRMCoreH.RaceCanHaveHair, raceCanHaveHairIndex, RaceCanHaveHair, raceCanHaveHairIndex + 1, JRMCoreH.RaceCanHaveHair.length - raceCanHaveHairIndex);
            RaceCanHaveHair[raceCanHaveHairIndex] = hairFlag;
            setStaticField(JRMCoreH.class, "RaceCanHaveHair", RaceCanHaveHair);
            // Advancing the index places the next race's flag right after this one, ahead of the
            // entries that followed.
            raceCanHaveHairIndex++;
            
            // Each race's skill type name is appended at the end.
            String skillsType = race.getSkillsType();
            String[] vlblRSklsNms = JRMCoreH.vlblRSklsNms;
            vlblRSklsNms = Arrays.copyOf(vlblRSklsNms, vlblRSklsNms.length + 1);
            vlblRSklsNms[vlblRSklsNms.length - 1] = skillsType;
            setStaticField(JRMCoreH.class, "vlblRSklsNms", vlblRSklsNms);
        }
        // Runs once after the loop, when all tables already include the custom races.
        refreshGreysianTransformationMultipliers();
    }
}
