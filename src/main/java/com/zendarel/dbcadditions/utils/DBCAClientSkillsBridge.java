package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

/**
 * CLIENT-ONLY BRIDGE
 *
 * Purpose:
 * - Inject custom DBCA skills into JRMCoreH.PlyrSkills (client copy) so JRMC/DBC helpers see them as "learned".
 *
 * Source of truth:
 * - Custom skills are stored in DBCA player NBT via DataUtils.
 * - This bridge merges those custom skill codes into JRMC's local PlyrSkills view.
 */
public final class DBCAClientSkillsBridge {

    private DBCAClientSkillsBridge() {}

    /**
     * Ensure any custom DBCA skills (learned) appear inside JRMCoreH.PlyrSkills on the client.
     * Safe to call frequently (idempotent).
     */
    public static void ensureCustomSkillsInPlyrSkills() {
        try {
            // Client-only: with no client player loaded (for example on a dedicated server or
            // before joining a world) this returns without touching PlyrSkills.
            Minecraft mc = Minecraft.func_71410_x();
            EntityPlayer p = (mc == null) ? null : mc.field_71439_g;
            if (p == null) return;

            // Read custom learned skills from DBCA NBT
            String dbcaSkills = DataUtils.getDBCASkills(p);

            // Entries for registered custom skill codes are always rebuilt, so stale ones get removed.
            String[] base = (JRMCoreH.PlyrSkills != null) ? JRMCoreH.PlyrSkills : new String[0];

            // Codes we own: all custom skills registry codes
            final HashSet<String> customCodes = new HashSet<String>();
            java.util.Collection<DBCASkill> all = DBCASkills.getAllSkills();
            for (DBCASkill s : all) {
                // A skill whose code cannot be read is left out of the owned set, so entries that
                // start with its code are kept as they are.
                try { customCodes.add(s.getCode()); } catch (Throwable ignored) {}
            }

            // Build base list without our custom codes (important when skills are removed/levels reduced)
            ArrayList<String> noMine = new ArrayList<String>(base.length);
            for (String e : base) {
                if (e == null) continue;
                // Entries shorter than two characters cannot start with a code and pass through.
                // Longer entries are matched on their first two characters, so only two-character
                // registry codes are stripped.
                if (e.length() < 2) { noMine.add(e); continue; }
                String code2 = e.substring(0, 2);
                if (!customCodes.contains(code2)) noMine.add(e);
            }

            // Parse current custom skill levels and inject entries "code + stored level"
            HashSet<String> unique = new HashSet<String>(noMine);
            ArrayList<String> out = new ArrayList<String>(noMine.size() + 8);
            out.addAll(noMine);

            if (dbcaSkills != null && !dbcaSkills.isEmpty()) {
                java.util.List<DBCASkills.SkillLevel> parsed = DBCASkills.parsePlayerSkills(dbcaSkills);
                for (DBCASkills.SkillLevel sl : parsed) {
                    try {
                        // JRMC stores level - 1, never below 0
                        int cdata = Math.max(0, sl.level - 1);
                        String entry = sl.skill.getCode() + cdata;
                        if (unique.add(entry)) out.add(entry);
                    } catch (Throwable ignored) {}
                }
            }

            // Apply back to JRMCoreH
            if (!Arrays.equals(base, out.toArray(new String[0]))) {
                JRMCoreH.PlyrSkills = out.toArray(new String[0]);
            }

        } catch (Throwable ignored) {
            // never propagate errors to the caller
        }
    }
}
