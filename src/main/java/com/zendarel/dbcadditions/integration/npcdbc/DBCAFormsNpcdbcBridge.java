package com.zendarel.dbcadditions.integration.npcdbc;

import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.Loader;

import java.util.Locale;
import java.util.Map;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.PlayerDBCInfo;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.form.FormStackable;
import kamkeel.npcdbc.util.PlayerDataUtil;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * DBCA -> NPCDBC bridge.
 *
 * Goals:
 * - When NPCDBC is present, every DBCA form in DBCAForms.FORMS must exist as an NPCDBC Form.
 * - Unlock those forms for players when the corresponding DBCA FormItem requirements are met.
 */
public final class DBCAFormsNpcdbcBridge {

    private DBCAFormsNpcdbcBridge() {}

    // DBCA forms are mapped into NPCDBC by offsetting their IDs:
    //   npcdbcId = 30000 + dbcaId
    private static final int NPCDBC_DBCA_FORM_ID_OFFSET = 30000;
    /**
     * DBCA IDs 0..100000 map to 30000..130000, e.g. DBCA ID 12 becomes NPCDBC ID 30012. The bound
     * is exclusive, so DBCA ID 100000 (130000) is rejected.
     */
    private static final int NPCDBC_DBCA_FORM_ID_MAX = 130000; // exclusive upper bound (100000+30000)

    /**
     * Any Throwable from the loader reads as "not present", so callers never fail on this check.
     */
    public static boolean isNpcdbcPresent() {
        try {
            return Loader.isModLoaded("npcdbc");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String npcdbcNameForDbcaForm(DBCAForm form) {
        return npcdbcNameForDbcaForm(form, false);
    }

    private static String legacyNpcdbcNameForDbcaForm(DBCAForm form) {
        return npcdbcNameForDbcaForm(form, true);
    }

    /**
     * A non-blank DisplayName is used as given. Otherwise the internal name is humanized and the
     * ID appended. Example: name "dbca_super_form", ID 7 gives "Super Form 7", and the legacy form
     * gives "dbca_super_form_7". Lookups depend on these strings, so changing them orphans
     * existing NPCDBC forms.
     */
    private static String npcdbcNameForDbcaForm(DBCAForm form, boolean legacyPrefix) {
        // Prefer DBCA DisplayName, fallback to internal name.
        String raw = null;
        boolean usedDisplay = false;
        try {
            raw = (form != null) ? form.DisplayName : null;
        } catch (Throwable ignored) { }

        if (raw != null && !raw.trim().isEmpty()) {
            usedDisplay = true;
        } else {
            raw = (form == null) ? "" : form.getName();
        }

        // If nothing usable remains, still provide a generic name.
        String base = normalizeNpcdbcName(humanize(raw));
        // This happens when the DisplayName was blank and the internal name is empty or reduces to
        // nothing.
        if (base.isEmpty()) {
            int id = -1;
            try { id = (form != null) ? form.getID() : -1; } catch (Throwable ignored) { }
            base = (id >= 0) ? ("Form " + id) : "Form";
        }

        // If DisplayName is missing, include the ID to avoid collisions.
        int id = -1;
        try { id = (form != null) ? form.getID() : -1; } catch (Throwable ignored) { }
        if (!usedDisplay && id >= 0) {
            base = base + " " + id;
        }

        // Legacy names use a dbca_ prefix, underscores and lower case.
        return legacyPrefix ? ("dbca_" + base.replace(' ', '_').toLowerCase(Locale.ROOT)) : base;
    }

    /**
     * Drops each section sign together with the character after it. A trailing lone sign is
     * dropped too. Example: "§aGoku" becomes "Goku".
     */
    private static String stripColorCodes(String s) {
        if (s == null || s.isEmpty()) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00A7') {
                // Skip formatting code and its next char if present.
                if (i + 1 < s.length()) i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Example: "super-saiyan_blue" becomes "Super Saiyan Blue". A leading "dbca" word is dropped.
     * Only ASCII lowercase first letters are raised; the rest of each word is kept as is.
     */
    private static String humanize(String s) {
        String in = stripColorCodes(s);
        if (in == null) return "";
        in = in.trim();
        if (in.isEmpty()) return "";

        // Common internal-name patterns: underscores, hyphens, and lowercase words.
        in = in.replace('_', ' ').replace('-', ' ');

        // Capitalize words.
        String[] parts = in.split("\\s+");
        StringBuilder out = new StringBuilder(in.length());

        int start = 0;
        if (parts.length > 0) {
            String first = parts[0];
            if (first != null && first.equalsIgnoreCase("dbca")) start = 1;
        }
        for (int i = start; i < parts.length; i++) {
            String w = parts[i];
            if (w.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            char c0 = w.charAt(0);
            if (c0 >= 'a' && c0 <= 'z') {
                out.append((char) (c0 - ('a' - 'A')));
                if (w.length() > 1) out.append(w.substring(1));
            } else {
                out.append(w);
            }
        }
        return out.toString().trim();
    }

    /**
     * Each of \ / : * ? " < > | becomes a space, then runs of whitespace collapse. Example:
     * "A/B:C" becomes "A B C".
     */
    private static String normalizeNpcdbcName(String s) {
        if (s == null) return "";
        String in = stripColorCodes(s).trim();
        if (in.isEmpty()) return "";
        // Replace filesystem-invalid chars.
        String bad = "\\/:*?\"<>|";
        StringBuilder out = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (bad.indexOf(c) >= 0) {
                out.append(' ');
            } else {
                out.append(c);
            }
        }
        // Collapse whitespace.
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    public static void grantDbcaFormDirectly(EntityPlayerMP player, int formId) {
        // DBCA form ID 0 is never granted here, even though sync accepts it.
        if (!isNpcdbcPresent() || player == null || formId <= 0) return;
        try {
            // Sync runs first so the target NPCDBC form exists before the ID lookup. Lookup is by
            // ID only, with no name fallback.
            syncAllDbcaFormsToNpcdbc();

            int desiredId = NPCDBC_DBCA_FORM_ID_OFFSET + formId;

            FormController ctrl = FormController.getInstance();
            if (ctrl == null) return;

            Object candidate = ctrl.get(desiredId);
            if (!(candidate instanceof Form)) return;
            Form npcForm = (Form) candidate;

            PlayerDBCInfo info = PlayerDataUtil.getDBCInfo(player);
            if (info == null) return;
            info.addForm(npcForm);

            try {
                info.updateClient();
            } catch (Throwable ignored) {
                try { PlayerDataUtil.sendFormDBCInfo(player, true); } catch (Throwable ignored2) { }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Ensures all static DBCA forms exist as NPCDBC forms.
     */
    public static void syncAllDbcaFormsToNpcdbc() {
        if (!isNpcdbcPresent()) return;
        try {
            FormController ctrl = FormController.getInstance();
            if (ctrl == null) return;

            for (DBCAForm f : DBCAForms.FORMS) {
                syncOne(ctrl, f);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The lookup order is ID, then current name, then legacy name, and only then create. This
     * makes repeated syncs and renamed forms reuse one NPCDBC form instead of duplicating it.
     */
    private static void syncOne(FormController ctrl, DBCAForm dbcaForm) {
        if (ctrl == null || dbcaForm == null) return;

        try {
            int formId = dbcaForm.getID();
            // Only DBCA IDs 0..100000 are mapped.
            if (formId < 0 || formId > 100000) return;

            int desiredId = NPCDBC_DBCA_FORM_ID_OFFSET + formId;
            if (desiredId >= NPCDBC_DBCA_FORM_ID_MAX) return;

            String npcName = npcdbcNameForDbcaForm(dbcaForm);
            String legacyName = legacyNpcdbcNameForDbcaForm(dbcaForm);

            Form existing = null;

            // Prefer ID-based lookup when available.
            try {
                IForm byId = ctrl.get(desiredId);
                if (byId instanceof Form) existing = (Form) byId;
            } catch (Throwable ignored) { }

            // Try both current display-based name and legacy dbca_* name.
            if (existing == null) {
                existing = ctrl.getFormFromName(npcName);
            }
            if (existing == null) {
                existing = ctrl.getFormFromName(legacyName);
            }

            if (existing == null) {
                // Create a new NPCDBC form.
                IForm created = ctrl.createForm(npcName);
                if (created instanceof Form) {
                    existing = (Form) created;
                }
            }

            if (existing == null) return;

            // Assign the ID unless another form already holds it.
            try {
                // The ID is taken only when it is free or already this form's. Otherwise the form
                // keeps its old ID, and unlock must find it by name.
                if (!ctrl.has(desiredId) || existing.getID() == desiredId) {
                    existing.setID(desiredId);
                }
            } catch (Throwable ignored) { }
            // Ensure the NPCDBC form name matches the DBCA display naming.
            try { existing.setName(npcName); } catch (Throwable ignored) { }

            // Ensure stats mapping.
            try { existing.setAllMulti(dbcaForm.getMultiplier()); } catch (Throwable ignored) {}

            // Menu display: DBCA DisplayName, falling back to the humanized internal name.
            String menu = dbcaForm.DisplayName;
            if (menu == null || menu.trim().isEmpty()) {
                try { menu = humanize(dbcaForm.getName()); } catch (Throwable ignored) { menu = dbcaForm.getName(); }
            }
            try {
                // Prefix the form's color code unless the menu name already starts with one.
                String cc = "";
                try {
                    cc = dbcaForm.getColorCode();
                    // Only an exact two-character code, a section sign followed by a non-NUL
                    // character, is used.
                    if (cc == null || cc.length() != 2 || cc.charAt(0) != '\u00A7' || cc.charAt(1) == '\0') {
                        cc = "";
                    }
                } catch (Throwable ignored) {
                    cc = "";
                }
                // Skips the prefix when the menu name already starts with a code, so it is not
                // doubled.
                if (!cc.isEmpty() && (menu == null || !menu.startsWith("\u00A7"))) {
                    existing.setMenuName(cc + menu);
                } else {
                    existing.setMenuName(menu);
                }
            } catch (Throwable ignored) { }

            // Apply DBCA visual/display attributes.
            try {
                FormDisplay d = existing.display;
                if (d != null) {
                    // Berserk flag (GUI body type rendering)
                    try { d.isBerserk = dbcaForm.IsBerserk(); } catch (Throwable ignored) { }

                    // Eyebrow flag
                    try { d.hasEyebrows = dbcaForm.hasEyeBrow(); } catch (Throwable ignored) { }

                    // Bio-android stage + race selector, when the DBCA form is a stage of a
                    // recognized custom race.
                    try {
                        DBCACustomRaceProfile profile = null;
                        int stage = bioAndroidStageForDbcaFormId(dbcaForm.getID());
                        // Bio-android stages come from the fixed ID table and use the JRMC race 6
                        // profile. Other forms match by name within a profile's
                        // stageMin..stageMax. Example: stage 23 gives bodyType = prefix + "23".
                        if (stage >= 0) {
                            profile = DBCACustomRaceProfile.byJrmcRace(6); // bio_android curve
                        } else {
                            // Any other custom race: match the form NAME to one of its stage names.
                            for (DBCACustomRaceProfile p : DBCACustomRaceProfile.allProfiles()) {
                                int s = p.formNameToStage(dbcaForm.getName());
                                if (s >= p.stageMin && s <= p.stageMax) { profile = p; stage = s; break; }
                            }
                        }
                        if (profile != null && stage >= 0) {
                            d.bodyType = profile.bodyTypePrefix + stage;
                            existing.setRace(profile.formRaceId);

                            // Mark race-stage forms as stackable.
                            try {
                                FormStackable st = existing.stackable;
                                if (st != null) st.vanillaStackable = true;
                            } catch (Throwable ignored) { }
                        }
                    } catch (Throwable ignored) { }

                    // Apply colors if the DBCA form defines them (-1 means inherit).
                    try {
                        int ki = dbcaForm.getKiColor(false, false);
                        if (ki != -1) d.auraColor = ki;
                    } catch (Throwable ignored) { }
                    try {
                        int bar = dbcaForm.getBarColor(false, false);
                        if (bar != -1) d.kiBarColor = bar;
                    } catch (Throwable ignored) { }

                    try {
                        if (d.bodyColors != null) {
                            int hair = dbcaForm.getHairColor(false, false);
                            if (hair != -1) d.bodyColors.hairColor = hair;

                            int eye = dbcaForm.getEyeColor(false, false);
                            if (eye != -1) d.bodyColors.eyeColor = eye;

                            int fur = dbcaForm.getFurColor(false, false);
                            // A fur color also turns body fur on. Nothing here turns it back off.
                            if (fur != -1) {
                                d.bodyColors.furColor = fur;
                                d.hasBodyFur = true;
                            }

                            int[] body = dbcaForm.getBodyColors(false, false);
                            // Arrays with fewer than four entries are ignored whole.
                            if (body != null && body.length >= 4) {
                                if (body[0] != -1) d.bodyColors.bodyCM = body[0];
                                if (body[1] != -1) d.bodyColors.bodyC1 = body[1];
                                if (body[2] != -1) d.bodyColors.bodyC2 = body[2];
                                if (body[3] != -1) d.bodyColors.bodyC3 = body[3];
                            }
                        }
                    } catch (Throwable ignored) { }
                }
            } catch (Throwable ignored) { }

            // Persist.
            try { ctrl.saveForm(existing); } catch (Throwable ignored) { }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlock all DBCA forms for the player based on the player's current DBCA skills string.
     * Forms are granted via NPCDBC PlayerDBCInfo.addForm(...).
     */
    public static void unlockNpcdbcFormsFromDbcaSkills(EntityPlayerMP player) {
        if (player == null) return;
        if (!isNpcdbcPresent()) return;

        try {
            String skillsStr = DataUtils.getDBCASkills(player);
            // Without a skills string nothing is unlocked and no client update is sent.
            if (skillsStr == null || skillsStr.isEmpty()) return;

            FormController ctrl = FormController.getInstance();
            if (ctrl == null) return;

            // Ensure forms exist in NPCDBC first.
            syncAllDbcaFormsToNpcdbc();

            PlayerDBCInfo info = PlayerDataUtil.getDBCInfo(player);
            if (info == null) return;

            // We only apply DBCA FormItems that have a custom DBCAForm attached.
            byte race = 0;
            byte customRace = 0;
            try {
                NBTTagCompound pres = DataUtils.nbt(player, "pres");
                race = pres.func_74771_c("jrmcRace");
            } catch (Throwable ignored) { }
            try {
                customRace = DataUtils.getDBCARace(player);
            } catch (Throwable ignored) { }

            for (FormItem item : FormItemsDBA.FormItems) {
                if (item == null || !item.isCustomForm()) continue;
                DBCAForm f = item.getCustomForm();
                if (f == null) continue;

                if (!item.isRaceCorrect(race, customRace)) continue;

                boolean ok = true;
                // Every required skill must reach its level. An empty requirement map unlocks.
                for (Map.Entry<Integer, Integer> req : item.getRequiredCustomSkills().entrySet()) {
                    int lvl = DBCASkills.getPlayerSkillLevel(skillsStr, req.getKey());
                    if (lvl < req.getValue()) {
                        ok = false;
                        break;
                    }
                }
                if (!ok) continue;

                // Lookup NPCDBC form by its numeric ID in the DBCA ID range.
                int desiredId = NPCDBC_DBCA_FORM_ID_OFFSET + f.getID();

                Form npcForm = null;
                try {
                    IForm byId = ctrl.get(desiredId);
                    if (byId instanceof Form) npcForm = (Form) byId;
                } catch (Throwable ignored) { }

                // The name fallbacks cover forms whose ID could not be assigned during sync.
                if (npcForm == null) {
                    npcForm = ctrl.getFormFromName(legacyNpcdbcNameForDbcaForm(f));
                    if (npcForm == null) npcForm = ctrl.getFormFromName(npcdbcNameForDbcaForm(f));
                }
                if (npcForm == null) continue;

                try {
                    // Forms are added one by one; the client is updated once after the loop.
                    info.addForm(npcForm);
                } catch (Throwable ignored) { }
            }

            // Push updates to client.
            try {
                info.updateClient();
            } catch (Throwable ignored) {
                try { PlayerDataUtil.sendFormDBCInfo(player, true); } catch (Throwable ignored2) { }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Given an NPCDBC form, if it corresponds to a DBCA form (by id range offset and/or legacy name), return the DBCAForm.
     * This is NOT req-gated.
     */
    public static DBCAForm findDbcaFormForNpcdbcForm(Form npcForm) {
        if (npcForm == null) return null;
        try {
            int id = npcForm.getID();
            // An ID in 30000..129999 maps back by subtraction, e.g. 30012 gives DBCA ID 12. Such
            // forms are never matched by name, even when getForm returns null.
            if (id >= NPCDBC_DBCA_FORM_ID_OFFSET && id < NPCDBC_DBCA_FORM_ID_MAX) {
                int dbcaId = id - NPCDBC_DBCA_FORM_ID_OFFSET;
                return DBCAForms.getForm(dbcaId);
            }

            String n = npcForm.getName();
            if (n == null) return null;

            // Legacy: match on the legacy naming scheme.
            if (n.startsWith("dbca_")) {
                for (DBCAForm f : DBCAForms.FORMS) {
                    if (f == null) continue;
                    if (n.equals(legacyNpcdbcNameForDbcaForm(f))) return f;
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the DBCA FormItem associated with an NPCDBC DBCA form, if any.
     */
    public static FormItem findFormItemForNpcdbcForm(Form npcForm) {
        DBCAForm f = findDbcaFormForNpcdbcForm(npcForm);
        if (f == null) return null;
        try {
            // Returns the first FormItem whose custom form has the same DBCA ID.
            for (FormItem item : FormItemsDBA.FormItems) {
                if (item == null || !item.isCustomForm()) continue;
                DBCAForm cf = item.getCustomForm();
                if (cf == null) continue;
                if (cf.getID() == f.getID()) return item;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Convenience: determine if the player can transform into an NPCDBC *DBCA* form.
     * Returns true unless the matching DBCA FormItem forbids the transformation.
     */
    public static boolean canTransformNpcdbcDbcaForm(EntityPlayer player, Form npcForm) {
        // Null input, no matching item, or any exception allows the transformation, so non-DBCA
        // forms are unrestricted.
        if (player == null || npcForm == null) return true;
        try {
            FormItem item = findFormItemForNpcdbcForm(npcForm);
            if (item == null) return true;
            return item.canTransform(player);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Map DBCAForms static instance IDs to bio_android tank stage (21..28).
     */
    public static int bioAndroidStageForDbcaFormId(int id) {
        // Returns stages 21..28, or -1 for other IDs or if the static forms fail to load.
        try {
            if (id == DBCAForms.Imperfect.getID()) return 21;
            if (id == DBCAForms.SemiPerfect.getID()) return 22;
            if (id == DBCAForms.Perfect.getID()) return 23;
            if (id == DBCAForms.SuperPerfect.getID()) return 24;
            if (id == DBCAForms.GoldenPerfect.getID()) return 25;
            if (id == DBCAForms.CellMaxLarva.getID()) return 26;
            if (id == DBCAForms.UncontrolledMax.getID()) return 27;
            if (id == DBCAForms.PerfectMax.getID()) return 28;
            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }
}
