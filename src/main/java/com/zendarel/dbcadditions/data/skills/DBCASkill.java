/*
 * Describes one custom skill and can hold the level a player has. Skills are created by
 * withStableId or read(), and a player's level is attached by atLevel(), which returns a copy. The
 * constructor makes every instance well-formed: costs are never null or negative, maxLevel is at
 * least 1 and races is never null. write() and read() turn a skill into NBT and back, keeping the
 * code and the master name; the player level is not stored.
 */
package com.zendarel.dbcadditions.data.skills;

import java.math.BigInteger;

import net.minecraft.nbt.NBTTagCompound;

/**
 * A custom skill, learned and levelled with TP like JRMCore's own skills. Its two-letter code is
 * derived from its id and stands for it in JRMCore's skill lists ("code + (level - 1)"). Races
 * are JRMCore races 0..5 as they are and DBCA custom races as their DBCARaces ID + 10.
 */
public class DBCASkill {

    /** The master who teaches the skill; NONE when it is learned some other way. */
    public enum Master {
        NONE, ROSHI, KAIO, CELL, GOKU, FREEZA, PICCOLO, VEGETA, GOHAN, BEERUS, KIBITO, WHIS, TRUNKS, BABIDI, OLD_KAI
    }

    private static final String CODE_LETTERS = "abcdefghijklmnopqrstuvwxyz";

    private final int id;
    private final String name;
    private final String displayName;
    private String description = "";
    private final String code;
    private final BigInteger tpCost;
    private final BigInteger mindCost;
    private final int maxLevel;
    private final byte[] races;
    private Master master = Master.NONE;
    /** The level a player has; 0 on registry definitions. */
    private int level;

    /**
     * Private, so every instance goes through this clamping. Null or negative costs become zero,
     * maxLevel below 1 becomes 1, and the races array is copied, or made empty when null.
     */
    private DBCASkill(int id, String name, String displayName, String code, BigInteger tpCost,
                      BigInteger mindCost, int maxLevel, byte[] races) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.code = code;
        this.tpCost = tpCost == null ? BigInteger.ZERO : tpCost.max(BigInteger.ZERO);
        this.mindCost = mindCost == null ? BigInteger.ZERO : mindCost.max(BigInteger.ZERO);
        this.maxLevel = Math.max(1, maxLevel);
        this.races = races == null ? new byte[0] : races.clone();
    }

    /** A skill whose id, and so its code, is fixed by the caller. */
    public static DBCASkill withStableId(String name, String displayName, BigInteger tpCost, BigInteger mindCost,
                                         int maxLevel, byte[] races, int id) {
        return new DBCASkill(id, name, displayName, codeForId(id), tpCost, mindCost, maxLevel, races);
    }

    /** One above the highest skill id registered on either side. */
    public static int nextAvailableId() {
        // Starts from 0, so an empty registry gives 1. An id above 676 has no code, and codeForId
        // would reject it.
        int max = 0;
        for (DBCASkill skill : DBCASkills.getAllSkills()) max = Math.max(max, skill.getID());
        return max + 1;
    }

    /**
     * Ids 1..676 map to two lower-case letters, "aa".."zz" (1 is "aa", 2 "ab", 27 "ba"), apart from
     * JRMCore's capitalised codes. Any other id has no code and throws.
     */
    public static String codeForId(int id) {
        // Accepts only 1..676 (26 × 26).
        if (id < 1 || id > CODE_LETTERS.length() * CODE_LETTERS.length()) {
            throw new IllegalArgumentException("No custom skill code left for id " + id);
        }
        int index = id - 1;
        // Worked example: id 28 gives index 27; 27 / 26 = 1 ('b') and 27 % 26 = 1 ('b'), so "bb".
        // Id 676 gives index 675, which is "zz".
        return "" + CODE_LETTERS.charAt(index / CODE_LETTERS.length()) + CODE_LETTERS.charAt(index % CODE_LETTERS.length());
    }

    public NBTTagCompound write() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("ID", id);
        tag.func_74778_a("Name", name == null ? "" : name);
        tag.func_74778_a("DisplayName", displayName == null ? "" : displayName);
        tag.func_74778_a("Description", description == null ? "" : description);
        tag.func_74778_a("Code", code);
        // Stored as decimal strings so that costs too large for an int or long survive the round
        // trip.
        tag.func_74778_a("TPCost", tpCost.toString());
        tag.func_74778_a("MindCost", mindCost.toString());
        tag.func_74768_a("MaxLevel", maxLevel);
        tag.func_74773_a("Races", races.clone());
        tag.func_74778_a("Master", master.name());
        return tag;
    }

    public static DBCASkill read(NBTTagCompound tag) {
        int id = tag.func_74762_e("ID");
        String code = tag.func_74779_i("Code");
        // A stored code is kept only when it is exactly two characters. Otherwise it is rebuilt
        // from the id, which throws for an id outside 1..676.
        DBCASkill skill = new DBCASkill(id, tag.func_74779_i("Name"), tag.func_74779_i("DisplayName"),
                code.length() == 2 ? code : codeForId(id), parse(tag.func_74779_i("TPCost")),
                parse(tag.func_74779_i("MindCost")), tag.func_74762_e("MaxLevel"), tag.func_74770_j("Races"));
        skill.description = tag.func_74779_i("Description");
        // An unknown master name falls back to NONE, so reading never fails on this field.
        try {
            skill.master = Master.valueOf(tag.func_74779_i("Master"));
        } catch (IllegalArgumentException unknown) {
            skill.master = Master.NONE;
        }
        return skill;
    }

    /** A copy holding the level a player has. */
    DBCASkill atLevel(int level) {
        // The level is stored as given, without clamping to maxLevel. Going through the
        // constructor also clones races again.
        DBCASkill copy = new DBCASkill(id, name, displayName, code, tpCost, mindCost, maxLevel, races);
        copy.description = description;
        copy.master = master;
        copy.level = level;
        return copy;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Lang key (or plain text) of the description. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getCode() {
        return code;
    }

    /**
     * Rebuilt from the id, so this can differ from getCode() when read() kept a stored code. It
     * throws for ids with no code.
     */
    public String idToCode() {
        return codeForId(id);
    }

    public int getLevel() {
        return level;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** TP of the first level; level n costs n times this. */
    public BigInteger getTPCostBig() {
        return tpCost;
    }

    /** MND used per level, capped at Integer.MAX_VALUE. */
    public int getMindCost() {
        // Example: a MND cost of 3,000,000,000 reports 2147483647.
        return mindCost.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 ? Integer.MAX_VALUE : mindCost.intValue();
    }

    public BigInteger getMindCostBig() {
        return mindCost;
    }

    /** A player with a DBCA race is matched by that race, anyone else by the JRMCore race. */
    public boolean race(byte jrmcRace, byte dbcaRace) {
        // A dbcaRace of 0 or below means the player has no custom race. For example, a Greysian
        // (ID 7) is looked for as 17, while a Namekian with no custom race is looked for as
        // jrmcRace 3.
        byte wanted = dbcaRace > 0 ? (byte) (dbcaRace + 10) : jrmcRace;
        for (byte race : races) {
            if (race == wanted) return true;
        }
        return false;
    }

    public Master getMaster() {
        return master;
    }

    public DBCASkill setMaster(Master master) {
        this.master = master == null ? Master.NONE : master;
        return this;
    }

    private static BigInteger parse(String value) {
        try {
            // Empty or unreadable text gives zero. A negative number parses here and is then
            // clamped to zero by the constructor.
            return value == null || value.isEmpty() ? BigInteger.ZERO : new BigInteger(value);
        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }
}
