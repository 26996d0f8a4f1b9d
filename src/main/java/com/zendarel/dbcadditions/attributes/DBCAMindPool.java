/*
 * Works out how much of a player's MND attribute is committed to skills and how much is left,
 * using BigInteger so totals are not capped at int. The used amount is the sum of three parts, the
 * regular skill list, the racial skill and one extra skill, plus custom-form skills when that
 * config flag is on. Available mind is MND minus that sum, floored at zero. Each skill string is
 * split into a two-character name base and a numeric level, and the cost of each level is looked
 * up and added. toLegacyInt clamps a result back into int range for callers that work in int.
 */
package com.zendarel.dbcadditions.attributes;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.DBCANativeSkillCosts;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Mind spending calculations for the skill pool, computed as BigInteger.
 *
 * <p>The DBC path uses DBCA's native skill costs; the Chakra/NC path uses
 * JRM's int[][] mind cost tables.</p>
 */
public final class DBCAMindPool {
    private static final BigInteger ZERO = BigInteger.ZERO;
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    private DBCAMindPool() {
    }

    /**
     * The result is floored at zero, so a player whose skills cost more than their MND gets 0, not
     * a negative value.
     */
    public static BigInteger getAvailableMind(EntityPlayer player) {
        if (player == null) {
            return ZERO;
        }

        BigInteger total = DBCAAttributes.get(player, DBCAAttribute.MND);
        return total.subtract(getUsedMind(player)).max(ZERO);
    }

    /**
     * Variant that computes the used mind from the given native skill values
     * instead of the player's committed skill fields.
     */
    public static BigInteger getAvailableMind(EntityPlayer player,
                                              String[] nativePlayerSkills,
                                              String nativeRacialX,
                                              String nativeRacialY,
                                              int nativeRace) {
        // This variant always takes the DBC path, using the DBC skill IDs and exact native costs
        // without checking the power type, unlike getUsedMind.
        if (player == null) {
            return ZERO;
        }

        final String[] dbcSkills = JRMCoreH.DBCSkillsIDs;
        final int[][] dbcCosts = JRMCoreH.DBCRacialSkillMindCost;
        final DBCARace dbcaRace = DBCARaces.getRace(DataUtils.getDBCARace(player));
        // Same three-part sum as getUsedMind but built from the arguments; when a DBCA race is
        // found, its costs replace the JRM racial table for the racial part.
        BigInteger used = sumSkillList(nativePlayerSkills, dbcSkills, JRMCoreH.DBCSkillMindCost, true, true)
                .add(dbcaRace != null ? sumDBCARacialSkill(nativeRacialX, dbcaRace)
                        : sumRacialSkill(nativeRacialX, nativeRace, dbcCosts, true))
                .add(sumSkillList(singleSkill(nativeRacialY), JRMCoreH.vlblCSkls, JRMCoreH.DBCSkillMindCost, false, false));

        if (DBCAConfig.CustomForms) {
            used = used.add(DBCASkills.customSkillsMindUsedBig(DataUtils.getDBCASkills(player)));
        }

        return DBCAAttributes.get(player, DBCAAttribute.MND).subtract(used).max(ZERO);
    }

    /**
     * Adds the race's costs for indices 0 to level-1, one fewer than the inclusive loop in
     * sumRacialSkill, so "ab3" adds costs 0, 1 and 2. A suffix that does not parse, or a runtime
     * error from the race, makes the whole skill count as zero.
     */
    private static BigInteger sumDBCARacialSkill(String skillValue, DBCARace race) {
        if (skillValue == null || skillValue.length() <= 2 || race == null) {
            return ZERO;
        }
        try {
            final int level = Math.max(0, Integer.parseInt(skillValue.substring(2)));
            BigInteger total = ZERO;
            for (int i = 0; i < level; i++) {
                total = total.add(race.getMindCostBig(i));
            }
            return total;
        } catch (RuntimeException ignored) {
            return ZERO;
        }
    }

    /**
     * Reads the skill strings from JRMCoreH's static fields rather than from the player; the
     * player is used only to find the DBCA race and the custom skills.
     */
    public static BigInteger getUsedMind(EntityPlayer player) {
        if (player == null) {
            return ZERO;
        }

        final int[][] jrmRacialCosts;
        final String[] vlblCSkls;
        final int[][] vlblCosts;
        final String[] skillIds;
        final int[][] skillCosts;
        // The Chakra branch has no racial cost table, and sumRacialSkill returns zero when costs
        // is null, so the racial part adds nothing there.
        if (JRMCoreH.isPowerTypeChakra()) {
            jrmRacialCosts = null;
            vlblCSkls = JRMCoreH.ncCSkls;
            vlblCosts = JRMCoreH.NCRacialSkillMindCost;
            skillIds = JRMCoreH.NCSkillIDs;
            skillCosts = JRMCoreH.NCSkillMindCost;
        } else {
            jrmRacialCosts = JRMCoreH.DBCRacialSkillMindCost;
            vlblCSkls = JRMCoreH.vlblCSkls;
            vlblCosts = JRMCoreH.DBCSkillMindCost;
            skillIds = JRMCoreH.DBCSkillsIDs;
            skillCosts = JRMCoreH.DBCSkillMindCost;
        }

        // dbcPath selects DBCA's exact native costs for the skill list and the racial skill; the
        // Chakra path uses JRM's int tables.
        final boolean dbcPath = !JRMCoreH.isPowerTypeChakra();
        final DBCARace dbcaRace = dbcPath ? DBCARaces.getRace(DataUtils.getDBCARace(player)) : null;
        BigInteger used = sumSkillList(JRMCoreH.PlyrSkills, skillIds, skillCosts, true, dbcPath)
                .add(dbcaRace != null ? sumDBCARacialSkill(JRMCoreH.PlyrSkillX, dbcaRace)
                        : sumRacialSkill(JRMCoreH.PlyrSkillX, JRMCoreH.Race, jrmRacialCosts, dbcPath))
                .add(sumSkillList(singleSkill(JRMCoreH.PlyrSkillY), vlblCSkls, vlblCosts, false, false));

        if (DBCAConfig.CustomForms) {
            used = used.add(DBCASkills.customSkillsMindUsedBig(DataUtils.getDBCASkills(player)));
        }
        return used.max(ZERO);
    }

    /**
     * 3,000,000,000 returns Integer.MAX_VALUE, while null, zero and negative values return 0.
     */
    public static int toLegacyInt(BigInteger value) {
        if (value == null || value.signum() <= 0) {
            return 0;
        }
        if (value.compareTo(INT_MAX) > 0) {
            return Integer.MAX_VALUE;
        }
        return value.intValue();
    }

    /**
     * A null value stays null, so sumSkillList returns zero without looping.
     */
    private static String[] singleSkill(String value) {
        return value == null ? null : new String[]{value};
    }

    /**
     * With includeNextLevel the level count is one higher, so "ab2" costs levels 0, 1 and 2 (names
     * ab0, ab1, ab2); without it, only ab0 and ab1 are costed.
     */
    private static BigInteger sumSkillList(String[] playerSkills, String[] skillIds, int[][] costs,
                                           boolean includeNextLevel, boolean useExactDBCTail) {
        if (playerSkills == null || skillIds == null || costs == null) {
            return ZERO;
        }
        final int levelOffset = includeNextLevel ? 1 : 0;
        BigInteger total = ZERO;
        for (String entry : playerSkills) {
            if (entry == null || entry.length() <= 2) {
                continue;
            }
            // A throw inside an entry stops that entry, but costs already added from its earlier
            // levels stay in total, and the remaining entries are still summed.
            try {
                // A negative parsed level clamps to zero iterations.
                final int levels = Math.max(0, Integer.parseInt(entry.substring(2)) + levelOffset);
                final String skillNameBase = entry.substring(0, 2);
                for (int level = 0; level < levels; level++) {
                    // The exact path resolves each level's ID in skillIds and asks
                    // DBCANativeSkillCosts for its cost; the legacy path asks JRMCoreH for the int
                    // requirement. In both paths only positive costs are added.
                    if (useExactDBCTail) {
                        final int id = JRMCoreH.SklID(skillNameBase + level, skillIds);
                        final BigInteger exact = DBCANativeSkillCosts.skillMindCost(id, level, true);
                        if (exact.signum() > 0) {
                            total = total.add(exact);
                        }
                    } else {
                        final int legacy = JRMCoreH.skillMindRequirement(skillNameBase + level, skillIds, costs, includeNextLevel);
                        if (legacy > 0) {
                            total = total.add(BigInteger.valueOf(legacy));
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return total;
    }

    /**
     * Loops from 0 to level inclusive, so "ab2" adds three costs and a negative level adds
     * nothing. If a lookup throws, the costs added so far are kept and returned.
     */
    private static BigInteger sumRacialSkill(String skillValue, int race, int[][] costs, boolean useExactDBCTail) {
        if (skillValue == null || skillValue.length() <= 2 || costs == null) {
            return ZERO;
        }
        BigInteger total = ZERO;
        try {
            final int level = Integer.parseInt(skillValue.substring(2));
            final String skillNameBase = skillValue.substring(0, 2);
            for (int i = 0; i <= level; i++) {
                if (useExactDBCTail) {
                    final BigInteger exact = DBCANativeSkillCosts.racialMindCost(race, i, true);
                    if (exact.signum() > 0) {
                        total = total.add(exact);
                    }
                } else {
                    final int legacy = JRMCoreH.skillMindRequirement_X(skillNameBase + i, race, costs, true);
                    if (legacy > 0) {
                        total = total.add(BigInteger.valueOf(legacy));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return total;
    }
}
