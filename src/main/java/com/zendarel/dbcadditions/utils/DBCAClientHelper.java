/*
 * Mixin callback handlers on the client that supply skill costs, max levels and display names for
 * custom skills and races. Each handler reads the client player and returns if there is none. It
 * then scans the player's parsed custom skills and sets the return value for the first match,
 * leaving it unset otherwise. The static isRacialString, tpCost and mindCost fields are shared
 * state that onGetTranslateNames reads.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;

import java.math.BigInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.util.StatCollector;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class DBCAClientHelper {
    /**
     * While true, the next lookup of the Maxed label is rewritten with tpCost and mindCost, and
     * that lookup clears it again.
     */
    public static boolean isRacialString = false;
    public static int tpCost = 0;
    public static int mindCost = 0;

    /**
     * Mind cost is the skill's flat big cost, not scaled by level, clamped to int.
     */
    public static void onCustomSkillMindCost(String skill, String[] skills, int[][] lvlUpCost, CallbackInfoReturnable<Integer> cir) {
        EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            return;
        }

        for (DBCASkills.SkillLevel s : DBCASkills.parsePlayerSkills(DataUtils.getDBCASkills(player))) {
            // This is a prefix match: the first skill whose code begins the requested string wins,
            // so a shorter code listed earlier can shadow a longer one.
            if (skill.startsWith(s.skill.idToCode())) {
                cir.setReturnValue(clampCost(s.skill.getMindCostBig()));
                return;
            }
        }
    }

    public static void onCustomSkillTpCost(String skill, String[] skills, int[][] lvlUpCost, CallbackInfoReturnable<Integer> cir) {
        EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            return;
        }

        for (DBCASkills.SkillLevel s : DBCASkills.parsePlayerSkills(DataUtils.getDBCASkills(player))) {
            if (skill.startsWith(s.skill.idToCode())) {
                // Cost grows linearly with the current level: a base of 500 at level 2 gives 500 ×
                // 3 = 1500.
                BigInteger cost = s.skill.getTPCostBig().multiply(BigInteger.valueOf(s.level + 1L));
                cir.setReturnValue(clampCost(cost));
                return;
            }
        }
    }

    /** Cost as an {@code int}, saturated at {@link Integer#MAX_VALUE}. */
    private static int clampCost(BigInteger v) {
        // Anything above Integer.MAX_VALUE, such as 3,000,000,000, returns 2147483647, so the
        // int-typed callback cannot wrap.
        return v.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 ? Integer.MAX_VALUE : v.intValue();
    }

    public static void onGetMaxLevel(String curSkl, String[] skills, int[] maxLvls, CallbackInfoReturnable<Integer> cir) {
        EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            return;
        }

        for (DBCASkills.SkillLevel s : DBCASkills.parsePlayerSkills(DataUtils.getDBCASkills(player))) {
            if (curSkl.startsWith(s.skill.idToCode())) {
                // The returned max is two below the skill's configured max level, e.g. 10 becomes
                // 8.
                cir.setReturnValue(s.skill.getMaxLevel() - 2);
                return;
            }
        }
    }

    public static void onGetTranslateNames(String mod, String name, CallbackInfoReturnable<String> cir) {
        EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            return;
        }

        for (DBCASkills.SkillLevel s : DBCASkills.parsePlayerSkills(DataUtils.getDBCASkills(player))) {

            DBCASkill customSkill = s.skill;
            if (name.equalsIgnoreCase(customSkill.getName())) {
                cir.setReturnValue(StatCollector.func_74838_a(customSkill.getDisplayName()));
                return;
            } else if (name.equalsIgnoreCase(customSkill.getName() + "Desc")) {
                cir.setReturnValue(StatCollector.func_74838_a(customSkill.getDescription()));
                return;
            }
        }

        if (!DBCAConfig.CustomRaces) {
            return;
        }

        // Race label overrides apply only when custom races are enabled and the player's custom
        // race id is above 0. The translation keys are built from the race name with fixed
        // suffixes.
        byte raceID = DataUtils.getDBCARace(player);
        if (raceID > 0) {
            DBCARace race = DBCARaces.getRace(raceID);
            if (name.equalsIgnoreCase("Human")) {
                cir.setReturnValue(DBCAUtils.translate(race.getName()));
                return;
            } else if (name.equalsIgnoreCase("HiddenPotential")) {
                cir.setReturnValue(DBCAUtils.translate(race.getName() + "-FormName"));
                return;
            } else if (name.equalsIgnoreCase("HiddenPotentialDesc")) {
                cir.setReturnValue(DBCAUtils.translate(race.getName() + "-FormDesc"));
                return;
            } else if (name.equalsIgnoreCase("Base")) {
                cir.setReturnValue(DBCAUtils.translate(race.getName() + "-BaseName"));
                return;
            } else if (name.equalsIgnoreCase("ArcosianUltimateColor")) {
                cir.setReturnValue(DBCAUtils.translate(race.getName() + "-UltimateForm") + " Color");
                return;
            }
        }

        // Replaces the 'Maxed' label with the pending TP and mind costs once
        if (name.equalsIgnoreCase("Maxed") && isRacialString) {
            isRacialString = false;
            cir.setReturnValue("TP: " + JRMCoreH.numSep(tpCost) + " M: " + JRMCoreH.numSep(mindCost));
            return;
        }
    }

    public static void onGetSkillName(String curSkl, String[] skillNames, String[] skills, CallbackInfoReturnable<String> cir) {
        EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            return;
        }

        // The skill is looked up by its full code; any lookup error is swallowed and no value is
        // set.
        try {
            DBCASkill def = DBCASkills.getSkillByCode(curSkl);
            if (def != null) {
                cir.setReturnValue(def.getName());
            }
        } catch (Throwable ignored) {
        }
    }
}
