/*
 * Registers the built-in custom skills and reads a player's encoded skill list. Lookups check the
 * active set SKILLS first and then HOST_SKILLS, so an active skill hides a host skill with the
 * same id. parsePlayerSkills is the single decoder behind the player skill list and the MND
 * totals. Building MindUnleashed reads DBCARaces.GREYSIAN, so DBCARaces is initialised before
 * these skills.
 */
package com.zendarel.dbcadditions.data.skills;

import com.zendarel.dbcadditions.data.races.DBCARaces;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The custom skill registry and the player's encoded skill list. That list (DBCAData.Skills) uses
 * JRMCore's skill-slot form: comma-separated entries of the skill code followed by its level minus
 * one, so "aa0,ab2" is skill "aa" at level 1 and skill "ab" at level 3.
 */
public class DBCASkills {

    /** One entry of a player's list. */
    public static final class SkillLevel {
        public final DBCASkill skill;
        public final int level;

        SkillLevel(DBCASkill skill, int level) {
            this.skill = skill;
            this.level = level;
        }
    }

    /** HOST_SKILLS holds the server's skills; SKILLS is the active set (the host set on a server). */
    public static final LinkedHashSet<DBCASkill> HOST_SKILLS = new LinkedHashSet<DBCASkill>();
    /**
     * On a server this is HOST_SKILLS itself, and anything added to one shows in the other.
     */
    public static LinkedHashSet<DBCASkill> SKILLS = HOST_SKILLS;

    /** Greysian racial skill, granted with the race; its level scales the Mind Unleashed bonus. */
    public static final DBCASkill MindUnleashed = register(DBCASkill.withStableId("mind_unleashed", "Mind Unleashed",
            BigInteger.valueOf(10000L), BigInteger.ZERO, 5, new byte[] {(byte) (DBCARaces.GREYSIAN.ID + 10)}, 1),
            "Greysian racial skill: spends the MND reserve for an attribute bonus that grows with MND and level.");
    /** Namekian skill granted by the Namekian Potential wish. */
    public static final DBCASkill NamekianPotential = register(DBCASkill.withStableId("namekian_potential", "Namekian Potential",
            BigInteger.ZERO, BigInteger.ZERO, 1, new byte[] {3}, 2),
            "Granted by the dragon: awakens the hidden potential of a Namekian.");

    /**
     * Called during static init; it works only because HOST_SKILLS is declared above the skill
     * constants.
     */
    private static DBCASkill register(DBCASkill skill, String description) {
        skill.setDescription(description);
        HOST_SKILLS.add(skill);
        return skill;
    }

    /** Active skill with this id, then the host's; null when neither has it. */
    public static DBCASkill getSkill(int id) {
        // When SKILLS is HOST_SKILLS, the second loop scans the same set again and finds nothing
        // new.
        for (DBCASkill skill : SKILLS) {
            if (skill.getID() == id) return skill;
        }
        for (DBCASkill skill : HOST_SKILLS) {
            if (skill.getID() == id) return skill;
        }
        return null;
    }

    /** The skill whose code starts the given text (a code or a "code + level" entry), or null. */
    public static DBCASkill getSkillByCode(String code) {
        // Only the first two characters count, so "ab2" finds skill "ab".
        if (code == null || code.length() < 2) return null;
        String prefix = code.substring(0, 2);
        for (DBCASkill skill : getAllSkills()) {
            if (prefix.equals(skill.getCode())) return skill;
        }
        return null;
    }

    /** Every known skill: the active set and the host set. */
    public static Collection<DBCASkill> getAllSkills() {
        // When the sets are one object, the live set is returned, not a copy.
        if (SKILLS == HOST_SKILLS) return HOST_SKILLS;
        LinkedHashSet<DBCASkill> all = new LinkedHashSet<DBCASkill>(SKILLS);
        for (DBCASkill skill : HOST_SKILLS) {
            // Deduplicated by id through getSkillIn, because the set does not compare skills by
            // id. A host skill is added only if no active skill has its id.
            if (getSkillIn(all, skill.getID()) == null) all.add(skill);
        }
        return all;
    }

    /** The player's known skills, each a copy whose getLevel() is the player's level. */
    public static List<DBCASkill> getPlayerSkills(String encoded) {
        List<DBCASkill> out = new ArrayList<DBCASkill>();
        for (SkillLevel entry : parsePlayerSkills(encoded)) out.add(entry.skill.atLevel(entry.level));
        return out;
    }

    /** The player's level of a skill, 0 when it is not learned. */
    public static int getPlayerSkillLevel(String encoded, int skillId) {
        if (encoded == null || encoded.isEmpty()) return 0;
        // An id no registry knows can still match the player's list through the code derived from
        // it. An id with no code counts as unlearned.
        DBCASkill skill = getSkill(skillId);
        String code;
        if (skill != null) {
            code = skill.getCode();
        } else {
            try {
                code = DBCASkill.codeForId(skillId);
            } catch (IllegalArgumentException noCode) {
                return 0;
            }
        }
        for (String entry : encoded.split(",")) {
            entry = entry.trim();
            // The first entry starting with the code wins, so in "aa1,aa4" the level is 2.
            if (entry.length() >= 2 && entry.startsWith(code)) return entryLevel(entry);
        }
        return 0;
    }

    /** Entries whose code is a known skill, in list order; the first entry of a code wins. */
    public static List<SkillLevel> parsePlayerSkills(String encoded) {
        List<SkillLevel> out = new ArrayList<SkillLevel>();
        if (encoded == null || encoded.isEmpty()) return out;
        LinkedHashSet<String> seen = new LinkedHashSet<String>();
        for (String entry : encoded.split(",")) {
            entry = entry.trim();
            // Entries under two characters are skipped, and later entries repeating a code are
            // dropped before any lookup. In "aa0,aa3" only level 1 is kept.
            if (entry.length() < 2 || !seen.add(entry.substring(0, 2))) continue;
            DBCASkill skill = getSkillByCode(entry);
            int level = entryLevel(entry);
            // Entries whose code matches no known skill are dropped silently.
            if (skill != null && level > 0) out.add(new SkillLevel(skill, level));
        }
        return out;
    }

    /** MND used by the learned skills (cost per level times level), capped at Integer.MAX_VALUE. */
    public static int customSkillsMindUsed(String encoded) {
        BigInteger used = customSkillsMindUsedBig(encoded);
        return used.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 ? Integer.MAX_VALUE : used.intValue();
    }

    public static BigInteger customSkillsMindUsedBig(String encoded) {
        BigInteger used = BigInteger.ZERO;
        for (SkillLevel entry : parsePlayerSkills(encoded)) {
            // Each skill adds cost × level; for example, a skill costing 5 MND at level 3 adds 15.
            used = used.add(entry.skill.getMindCostBig().multiply(BigInteger.valueOf(entry.level)));
        }
        return used;
    }

    /** "aa2" is level 3; a bare or unreadable level counts as level 1. */
    private static int entryLevel(String entry) {
        // Examples: "aa" gives 1, "aa2" gives 3, "aax" gives 1, and "aa-4" gives 1, since
        // negatives are raised to 0 first.
        if (entry.length() == 2) return 1;
        try {
            return Math.max(0, Integer.parseInt(entry.substring(2).trim())) + 1;
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    private static DBCASkill getSkillIn(Collection<DBCASkill> skills, int id) {
        for (DBCASkill skill : skills) {
            if (skill.getID() == id) return skill;
        }
        return null;
    }
}
