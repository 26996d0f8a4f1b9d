/*
 * Computes TP and Mind costs as BigInteger for native DBC skills and racial skills, letting
 * configured overrides replace the values derived from the JRMCoreH int tables and JGConfigSkills
 * multipliers. load fills two static override maps from per-skill and per-race string lists in
 * dbcSkillsConfig, first migrating values from two legacy configs when a list does not exist yet,
 * and then deleting the legacy categories and properties. The cost getters check the maps before
 * falling back to the scaled native table. The same maps can be changed at runtime through the
 * racial setters, and they are copied to and from NBT so the whole set can be sent elsewhere and
 * installed with readSyncData.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.config.core.JGConfigSkills;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.config.ConfigCategory;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

public final class DBCANativeSkillCosts {
    /**
     * Returned by applyMultipliers when the native TP entry is negative. The Mind path has no such
     * value and floors at 0 or 1 instead.
     */
    private static final BigInteger LOCKED = BigInteger.valueOf(-1L);
    /**
     * Keys come from skillKey or racialKey. Each put in this class stores a non-negative value:
     * load and readMap skip negatives, and the setters clamp them to zero.
     */
    private static final Map<String, BigInteger> TP_OVERRIDES = new HashMap<String, BigInteger>();
    private static final Map<String, BigInteger> MIND_OVERRIDES = new HashMap<String, BigInteger>();

    private DBCANativeSkillCosts() {}

    public static synchronized void load(
            Configuration dbcSkillsConfig,
            Configuration oldSkillConfig,
            Configuration oldRacialConfig) {
        // Clearing first means a reload drops overrides that were removed from the config. With a
        // null config both maps stay empty, so every getter falls back to the native tables.
        TP_OVERRIDES.clear();
        MIND_OVERRIDES.clear();
        if(dbcSkillsConfig == null) {
            return;
        }

        String[] skillNames = JRMCoreH.DBCSkillsIDs;
        for(int skillId = 0; skillNames != null && skillId < skillNames.length; skillId++) {
            String skillName = safeName(skillNames[skillId], "Skill" + skillId);
            // One slot for each level the native tables define, taking the longer of the two rows.
            // A missing row counts as 10 and an empty row as 1, so there is always at least one
            // slot.
            int levels = Math.max(rowLength(JRMCoreH.DBCSkillTPCost, skillId, 10),
                    rowLength(JRMCoreH.DBCSkillMindCost, skillId, 10));
            String legacyCategory = "DBC Native Skill Costs." + skillName;
            String newTpName = "DBCA BigInteger TP Cost Overrides - " + skillName;
            String newMindName = "DBCA BigInteger MND Cost Overrides - " + skillName;
            String[] tpValues = loadOverrideList(
                    dbcSkillsConfig, "DBC Skills", newTpName,
                    oldSkillConfig, oldRacialConfig, legacyCategory,
                    "TP Cost Level ", levels, -1, skillName, " TP Cost");
            String[] mindValues = loadOverrideList(
                    dbcSkillsConfig, "DBC Skills", newMindName,
                    oldSkillConfig, oldRacialConfig, legacyCategory,
                    "Mind Cost Level ", levels, -1, skillName, " Mind Cost");
            // Both arrays have exactly levels entries, because loadOverrideList sizes them through
            // defaultOverrides. A "-1" or unparsable entry adds no key, which leaves that level on
            // its computed native cost.
            for(int level = 0; level < levels; level++) {
                BigInteger tp = parse(tpValues[level]);
                if(tp != null && tp.signum() >= 0) TP_OVERRIDES.put(skillKey(skillId, level), tp);
                BigInteger md = parse(mindValues[level]);
                if(md != null && md.signum() >= 0) MIND_OVERRIDES.put(skillKey(skillId, level), md);
            }
        }

        String[] raceNames = JRMCoreH.Races;
        for(int raceId = 0; raceNames != null && raceId < raceNames.length; raceId++) {
            String raceName = safeName(raceNames[raceId], "Race" + raceId);
            // Index from which this race gets extension levels that default to "0" rather than
            // "-1", or -1 for races with none.
            int extensionStart = extendedRacialStart(raceName);
            // The floor of 9 keeps the extension slots, which reach index 8, present even when the
            // native row is shorter. For example, a Saiyan row of length 7 still yields 9 levels,
            // and indexes 7 and 8 default to cost 0.
            int levels = Math.max(9, Math.max(
                    rowLength(JRMCoreH.DBCRacialSkillTPCost, raceId, 10),
                    rowLength(JRMCoreH.DBCRacialSkillMindCost, raceId, 10)));
            String legacyCategory = "DBC Native Racial Skill Costs." + raceName;
            String newTpName = "DBCA BigInteger TP Cost Overrides - " + raceName + " Racial Skill";
            String newMindName = "DBCA BigInteger MND Cost Overrides - " + raceName + " Racial Skill";
            String[] tpValues = loadOverrideList(
                    dbcSkillsConfig, "DBC Racial Skills", newTpName,
                    oldSkillConfig, oldRacialConfig, legacyCategory,
                    "TP Cost Level ", levels, extensionStart, raceName, " TP Cost");
            String[] mindValues = loadOverrideList(
                    dbcSkillsConfig, "DBC Racial Skills", newMindName,
                    oldSkillConfig, oldRacialConfig, legacyCategory,
                    "Mind Cost Level ", levels, extensionStart, raceName, " Mind Cost");
            for(int level = 0; level < levels; level++) {
                BigInteger tp = parse(tpValues[level]);
                if(tp != null && tp.signum() >= 0) TP_OVERRIDES.put(racialKey(raceId, level), tp);
                BigInteger md = parse(mindValues[level]);
                if(md != null && md.signum() >= 0) MIND_OVERRIDES.put(racialKey(raceId, level), md);
            }
        }

        // Legacy categories are removed only after every list has been read. Removing them earlier
        // would throw away values that the migration in loadOverrideList still needs.
        removeLegacyCategories(oldSkillConfig, "DBC Native Skill Costs.", skillNames);
        removeLegacyCategories(oldSkillConfig, "DBC Native Racial Skill Costs.", raceNames);
        removeLegacyCategories(oldRacialConfig, "DBC Native Skill Costs.", skillNames);
        removeLegacyCategories(oldRacialConfig, "DBC Native Racial Skill Costs.", raceNames);
        removeLegacyRacialExtensionProperties(oldSkillConfig);
        removeLegacyRacialExtensionProperties(oldRacialConfig);
    }

    /**
     * Returns exactly levels strings, each a non-negative integer or "-1", and writes them back to
     * newConfig. The property comment is refreshed on every load.
     */
    private static String[] loadOverrideList(
            Configuration newConfig,
            String newCategory,
            String newPropertyName,
            Configuration oldSkillConfig,
            Configuration oldRacialConfig,
            String oldSkillCategory,
            String oldPrefix,
            int levels,
            int extensionStart,
            String raceName,
            String oldSuffix) {
        String[] defaults = defaultOverrides(levels, extensionStart);
        // An existing new-style property takes priority and the legacy configs are not read. A
        // shorter stored list keeps the defaults for its missing levels, and entries beyond levels
        // are dropped, so the rewritten list always has levels entries.
        boolean hadNewValue = newConfig.hasKey(newCategory, newPropertyName);
        if(hadNewValue) {
            Property property = newConfig.get(newCategory, newPropertyName, defaults);
            String[] existing = property.getStringList();
            for(int level = 0; level < levels && level < existing.length; level++) {
                defaults[level] = normalize(existing[level]);
            }
            property.comment = "BigInteger final costs in level order (1, 2, ...), with no INT limit. Use -1 to keep the DBC value.";
            property.set(defaults);
            return defaults;
        }

        // The racial config is searched before the skill config. The first config that has the key
        // wins, even when its value turns out to be invalid.
        Configuration[] legacy = new Configuration[] { oldRacialConfig, oldSkillConfig };
        if(extensionStart >= 0) {
            // First pass reads the old per-race extension keys under "Races.<race>" for the
            // extension levels only. Level index 5 maps to "Racial Skill Level 6 TP Cost", for
            // example.
            for(int level = extensionStart; level < Math.min(levels, 9); level++) {
                String oldKey = "Racial Skill Level " + (level + 1) + oldSuffix;
                for(Configuration old : legacy) {
                    String oldCategory = "Races." + raceName;
                    if(old != null && old != newConfig && old.hasKey(oldCategory, oldKey)) {
                        defaults[level] = normalize(old.get(oldCategory, oldKey, "0").getString());
                        break;
                    }
                }
            }
        }
        // Second pass reads the old per-level keys. A non-negative value here overwrites whatever
        // the extension pass set, while a negative or invalid one leaves that entry unchanged.
        for(int level = 0; level < levels; level++) {
            String oldKey = oldPrefix + (level + 1);
            for(Configuration old : legacy) {
                if(old != null && old != newConfig && old.hasKey(oldSkillCategory, oldKey)) {
                    BigInteger parsed = parse(old.get(oldSkillCategory, oldKey, "-1").getString());
                    if(parsed != null && parsed.signum() >= 0) defaults[level] = parsed.toString();
                    break;
                }
            }
        }
        // Writing the migrated list creates the new property, so the next load takes the
        // hadNewValue branch and ignores the legacy configs.
        Property property = newConfig.get(newCategory, newPropertyName, defaults);
        property.comment = "BigInteger final costs in level order (1, 2, ...), with no INT limit. Use -1 to keep the DBC value.";
        property.set(defaults);
        return defaults;
    }

    /**
     * Example: levels 9 and extensionStart 5 give "-1" at indexes 0 to 4 and "0" at indexes 5 to
     * 8. Passing -1 as extensionStart makes every entry "-1".
     */
    private static String[] defaultOverrides(int levels, int extensionStart) {
        String[] values = new String[levels];
        for(int level = 0; level < levels; level++) {
            values[level] = extensionStart >= 0 && level >= extensionStart && level < 9 ? "0" : "-1";
        }
        return values;
    }

    /**
     * Races are matched case-insensitively against these fixed names. Any other race returns -1
     * and gets no extension levels.
     */
    private static int extendedRacialStart(String raceName) {
        if("Saiyan".equalsIgnoreCase(raceName)) return 7;
        if("Arcosian".equalsIgnoreCase(raceName)) return 6;
        if("Human".equalsIgnoreCase(raceName) || "Majin".equalsIgnoreCase(raceName)
                || "Namekian".equalsIgnoreCase(raceName)) return 5;
        return -1;
    }

    /**
     * " 12 " becomes "12", while "-5", "abc" and null all become "-1".
     */
    private static String normalize(String value) {
        BigInteger parsed = parse(value);
        return parsed != null && parsed.signum() >= 0 ? parsed.toString() : "-1";
    }

    /**
     * Category names are built with the same safeName sanitising that load uses, so they match the
     * names it read from.
     */
    private static void removeLegacyCategories(Configuration config, String prefix, String[] names) {
        if(config == null) return;
        for(int i = 0; names != null && i < names.length; i++) {
            String category = prefix + safeName(names[i], "Entry" + i);
            if(config.hasCategory(category)) config.removeCategory(config.getCategory(category));
        }
    }

    /**
     * Clears levels 1 to 9 for both cost types in each listed race, whatever that race's extension
     * start is. Other properties in these categories are left in place.
     */
    private static void removeLegacyRacialExtensionProperties(Configuration config) {
        if(config == null) return;
        String[] races = new String[] { "Saiyan", "Human", "Arcosian", "Majin", "Namekian" };
        for(String raceName : races) {
            String categoryName = "Races." + raceName;
            if(!config.hasCategory(categoryName)) continue;
            ConfigCategory category = config.getCategory(categoryName);
            for(int level = 1; level <= 9; level++) {
                category.remove("Racial Skill Level " + level + " TP Cost");
                category.remove("Racial Skill Level " + level + " Mind Cost");
            }
        }
    }

    /**
     * An override key uses the unclamped level, but the native lookup clamps the level to the row.
     * For a row of length 3, level 5 reads index 2, and with per-level scaling it multiplies by 3
     * rather than 6.
     */
    public static BigInteger skillTpCost(int skillId, int level) {
        BigInteger override = TP_OVERRIDES.get(skillKey(skillId, level));
        if(override != null) return override;
        if(skillId < 0 || JRMCoreH.DBCSkillTPCost == null || skillId >= JRMCoreH.DBCSkillTPCost.length
                || JRMCoreH.DBCSkillTPCost[skillId] == null || JRMCoreH.DBCSkillTPCost[skillId].length == 0) {
            return BigInteger.ZERO;
        }
        int[] nativeCosts = JRMCoreH.DBCSkillTPCost[skillId];
        int safeLevel = Math.max(0, Math.min(level, nativeCosts.length - 1));
        return applyMultipliers(nativeCosts[safeLevel], safeLevel);
    }

    /**
     * Same resolution as skillTpCost, using the racial key and the racial TP table.
     */
    public static BigInteger racialTpCost(int raceId, int level) {
        BigInteger override = TP_OVERRIDES.get(racialKey(raceId, level));
        if(override != null) return override;
        if(raceId < 0 || JRMCoreH.DBCRacialSkillTPCost == null
                || raceId >= JRMCoreH.DBCRacialSkillTPCost.length
                || JRMCoreH.DBCRacialSkillTPCost[raceId] == null
                || JRMCoreH.DBCRacialSkillTPCost[raceId].length == 0) return BigInteger.ZERO;
        int[] nativeCosts = JRMCoreH.DBCRacialSkillTPCost[raceId];
        int safeLevel = Math.max(0, Math.min(level, nativeCosts.length - 1));
        return applyMultipliers(nativeCosts[safeLevel], safeLevel);
    }

    public static BigInteger skillMindCost(int skillId, int level) {
        return skillMindCost(skillId, level, false);
    }

    /**
     * A non-null override is returned as stored, with no floor applied. The usedWhileGranted flag
     * only lowers the computed minimum from 1 to 0.
     */
    public static BigInteger skillMindCost(int skillId, int level, boolean usedWhileGranted) {
        BigInteger override = MIND_OVERRIDES.get(skillKey(skillId, level));
        if(override != null) return override;
        if(skillId < 0 || JRMCoreH.DBCSkillMindCost == null
                || skillId >= JRMCoreH.DBCSkillMindCost.length
                || JRMCoreH.DBCSkillMindCost[skillId] == null
                || JRMCoreH.DBCSkillMindCost[skillId].length == 0) return BigInteger.ZERO;
        int[] nativeCosts = JRMCoreH.DBCSkillMindCost[skillId];
        int safeLevel = Math.max(0, Math.min(level, nativeCosts.length - 1));
        return applyMindMultipliers(nativeCosts[safeLevel], safeLevel, usedWhileGranted);
    }

    public static BigInteger racialMindCost(int raceId, int level) {
        return racialMindCost(raceId, level, false);
    }

    /**
     * Same resolution as the skill Mind cost, but keyed and indexed by race.
     */
    public static BigInteger racialMindCost(int raceId, int level, boolean usedWhileGranted) {
        BigInteger override = MIND_OVERRIDES.get(racialKey(raceId, level));
        if(override != null) return override;
        if(raceId < 0 || JRMCoreH.DBCRacialSkillMindCost == null
                || raceId >= JRMCoreH.DBCRacialSkillMindCost.length
                || JRMCoreH.DBCRacialSkillMindCost[raceId] == null
                || JRMCoreH.DBCRacialSkillMindCost[raceId].length == 0) return BigInteger.ZERO;
        int[] nativeCosts = JRMCoreH.DBCRacialSkillMindCost[raceId];
        int safeLevel = Math.max(0, Math.min(level, nativeCosts.length - 1));
        return applyMindMultipliers(nativeCosts[safeLevel], safeLevel, usedWhileGranted);
    }

    /**
     * A null argument leaves that map untouched, and negative values are stored as zero. The next
     * load or readSyncData clears the stored values again.
     */
    public static synchronized void setRacialOverride(int raceId, int level, BigInteger tp, BigInteger mind) {
        if(raceId < 0 || level < 0) return;
        String key = racialKey(raceId, level);
        if(tp != null) TP_OVERRIDES.put(key, tp.max(BigInteger.ZERO));
        if(mind != null) MIND_OVERRIDES.put(key, mind.max(BigInteger.ZERO));
    }

    /**
     * Existing keys, whether loaded from config or set earlier, are kept. Only levels that have no
     * override yet receive these values.
     */
    public static synchronized void setRacialOverrideIfAbsent(int raceId, int level, BigInteger tp, BigInteger mind) {
        if(raceId < 0 || level < 0) return;
        String key = racialKey(raceId, level);
        if(tp != null && !TP_OVERRIDES.containsKey(key))
            TP_OVERRIDES.put(key, tp.max(BigInteger.ZERO));
        if(mind != null && !MIND_OVERRIDES.containsKey(key))
            MIND_OVERRIDES.put(key, mind.max(BigInteger.ZERO));
    }

    /**
     * Compares against the raw race names, not the safeName forms used for config names.
     */
    public static int raceId(String raceName) {
        String[] names = JRMCoreH.Races;
        if(raceName == null || names == null) return -1;
        for(int i = 0; i < names.length; i++)
            if(raceName.equalsIgnoreCase(names[i])) return i;
        return -1;
    }

    /**
     * Produces the two child compounds that readSyncData expects, named "TP" and "Mind".
     */
    public static synchronized NBTTagCompound writeSyncData() {
        NBTTagCompound nbt = new NBTTagCompound();
        writeMap(nbt, "TP", TP_OVERRIDES);
        writeMap(nbt, "Mind", MIND_OVERRIDES);
        return nbt;
    }

    /**
     * A null tag keeps the current maps. Otherwise both maps are replaced as a whole, so a missing
     * child compound leaves that map empty.
     */
    public static synchronized void readSyncData(NBTTagCompound nbt) {
        if(nbt == null) return;
        TP_OVERRIDES.clear();
        MIND_OVERRIDES.clear();
        readMap(nbt, "TP", TP_OVERRIDES);
        readMap(nbt, "Mind", MIND_OVERRIDES);
    }

    private static void writeMap(NBTTagCompound root, String name, Map<String, BigInteger> values) {
        NBTTagCompound child = new NBTTagCompound();
        for(Map.Entry<String, BigInteger> entry : values.entrySet())
            child.func_74778_a(entry.getKey(), entry.getValue().toString());
        root.func_74782_a(name, child);
    }

    private static void readMap(NBTTagCompound root, String name, Map<String, BigInteger> target) {
        // The child compound is skipped unless this check passes.
        if(!root.func_150297_b(name, 10)) return;
        NBTTagCompound child = root.func_74775_l(name);
        for(Object key : child.func_150296_c()) {
            String id = String.valueOf(key);
            BigInteger value = parse(child.func_74779_i(id));
            // Negative or unparsable entries are dropped, which keeps the same non-negative rule
            // that load applies.
            if(value != null && value.signum() >= 0) target.put(id, value);
        }
    }

    /**
     * Example: raw 100 with a global multiplier of 1.5, a first-level multiplier of 2 and
     * per-level scaling on gives 300 at level 0 and 450 at level 2. The result is truncated toward
     * zero, and BigDecimal keeps large products from overflowing.
     */
    private static BigInteger applyMultipliers(int raw, int level) {
        if(raw < 0) return LOCKED;
        BigDecimal cost = BigDecimal.valueOf(raw)
                .multiply(BigDecimal.valueOf(JGConfigSkills.GlobalSkillTPMultiplier));
        if(level == 0) cost = cost.multiply(BigDecimal.valueOf(JGConfigSkills.GlobalSkillTPMultiplierFirst));
        if(JGConfigSkills.GlobalSkillTPMultiplierWithLevel)
            cost = cost.multiply(BigDecimal.valueOf(level + 1L));
        return cost.setScale(0, RoundingMode.DOWN).toBigInteger();
    }

    /**
     * Has no negative check. After truncation the result is raised to the baseline, so raw 3 with
     * a multiplier of 0.2 gives 0.6, then 0, then 1 unless the skill is used while granted.
     */
    private static BigInteger applyMindMultipliers(int raw, int level, boolean usedWhileGranted) {
        BigDecimal cost = BigDecimal.valueOf(raw)
                .multiply(BigDecimal.valueOf(JGConfigSkills.GlobalSkillMindMultiplier));
        if(level == 0) cost = cost.multiply(BigDecimal.valueOf(JGConfigSkills.GlobalSkillMindMultiplierFirst));
        if(JGConfigSkills.GlobalSkillMindMultiplierWithLevel)
            cost = cost.multiply(BigDecimal.valueOf(level + 1L));
        BigInteger baseline = usedWhileGranted ? BigInteger.ZERO : BigInteger.ONE;
        return cost.setScale(0, RoundingMode.DOWN).toBigInteger().max(baseline);
    }

    /**
     * Returns fallback for a null table, an out-of-range row or a null row, and at least 1
     * otherwise.
     */
    private static int rowLength(int[][] values, int row, int fallback) {
        return values == null || row < 0 || row >= values.length || values[row] == null
                ? fallback : Math.max(1, values[row].length);
    }

    private static BigInteger parse(String value) {
        try {
            // A null value becomes "", which BigInteger rejects, so null, blank and malformed
            // input all return null.
            return new BigInteger(value == null ? "" : value.trim());
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private static String skillKey(int skillId, int level) {
        // Negative levels share the level 0 key, so level -3 reads and writes the same override as
        // level 0.
        return "s:" + skillId + ":" + Math.max(0, level);
    }

    private static String racialKey(int raceId, int level) {
        return "r:" + raceId + ":" + Math.max(0, level);
    }

    private static String safeName(String value, String fallback) {
        if(value == null || value.trim().isEmpty()) return fallback;
        // Each character outside letters, digits, underscore and hyphen becomes an underscore, so
        // "Super Saiyan" becomes "Super_Saiyan".
        return value.trim().replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
