/*
 * Rewrites the static JRMCoreH.PlyrSkills array for the local client player so it lists the
 * player's DBCAdditions skills after the built-in ones. append removes entries whose two-character
 * prefix matches a registered custom skill code. It then adds one entry per skill parsed from
 * DataUtils.getDBCASkills, skipping duplicates.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Appends DBCAdditions skills into JRMCoreH.PlyrSkills so that the active skill
 * bar reflects developer-registered skills alongside the built-in DBC ones.
 */
public final class PlyrSkillsAppend {
    private PlyrSkillsAppend() {}

    public static String skillEntry(DBCASkills.SkillLevel s) {
        // Entries hold the level minus one after the code, floored at zero, e.g. code "XY" at
        // level 3 gives "XY2" and level 0 gives "XY0".
        int enc = Math.max(0, s.level - 1);
        return s.skill.getCode() + enc;
    }

    public static void append(EntityPlayer player) {
        if (player == null) return;
        EntityPlayer localPlayer = DBCAClientPacketExecutor.getThePlayer();
        // Only the local client player is processed, because PlyrSkills is a single static array.
        if (localPlayer == null || player != localPlayer) return;

        String dbcaSkillsStr = DataUtils.getDBCASkills(player);
        String[] base = JRMCoreH.PlyrSkills;
        if (base == null) base = new String[0];

        // Collect custom skill codes registered by developers.
        HashSet<String> customCodes = new HashSet<String>();
        for (DBCASkill def : DBCASkills.getAllSkills()) {
            // A definition whose getCode throws is skipped.
            try { customCodes.add(def.getCode()); } catch (Throwable ignored) {}
        }

        // Strip any stale custom skill entries from the base array.
        ArrayList<String> filtered = new ArrayList<String>(base.length);
        for (String e : base) {
            if (e == null) continue;
            // Entries shorter than two characters cannot carry a code and are kept.
            if (e.length() < 2) { filtered.add(e); continue; }
            String code = e.substring(0, 2);
            if (!customCodes.contains(code)) filtered.add(e);
        }

        // Add fresh custom skill entries.
        HashSet<String> seen = new HashSet<String>(filtered);
        ArrayList<String> out = new ArrayList<String>(filtered.size() + 8);
        out.addAll(filtered);
        if (dbcaSkillsStr != null && !dbcaSkillsStr.isEmpty()) {
            for (DBCASkills.SkillLevel s : DBCASkills.parsePlayerSkills(dbcaSkillsStr)) {
                try {
                    String entry = skillEntry(s);
                    if (seen.add(entry)) out.add(entry);
                } catch (Throwable ignored) {}
            }
        }

        String[] next = out.toArray(new String[0]);
        // The array is replaced only when its contents differ, so the same reference stays when
        // nothing changed.
        if (!Arrays.equals(base, next)) {
            JRMCoreH.PlyrSkills = next;
        }
    }
}
