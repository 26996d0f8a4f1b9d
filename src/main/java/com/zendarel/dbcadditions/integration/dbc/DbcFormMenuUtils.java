/*
 * Builds the client-side form selection menu from transformation forms the player may pick and
 * sends the chosen one to the server. getSelectableForms gathers entries from four sources in
 * order: Bio-Android forms, Greysian forms, the general FormItemsDBA registry and NPCDBC forms.
 * formTypeOf sorts DBCA entries into category ids, and formsFor filters the full list by one id.
 * buildFormTypeMenu offers only categories with at least one entry, and selecting a category swaps
 * DbcFormMenuState to that category's forms. Each formsFor call rebuilds the whole list, so
 * buildFormTypeMenu runs getSelectableForms once per category.
 */
package com.zendarel.dbcadditions.integration.dbc;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCompat;
import com.zendarel.dbcadditions.packets.DBUPacketSelectForm;
import com.zendarel.dbcadditions.packets.DBUPacketTransformRequest;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.StatCollector;

public final class DbcFormMenuUtils {
    private DbcFormMenuUtils() {
    }

    public static final int FORMTYPE_BASE = 0;
    public static final int FORMTYPE_PERFECTION = 1;
    public static final int FORMTYPE_GOLDEN_PERFECTION = 2;
    public static final int FORMTYPE_MAX_PERFECTION = 3;
    public static final int FORMTYPE_GREYSIAN = 4;
    public static final int FORMTYPE_DIVINE = 5;

    /**
     * One category row in the top-level menu; typeId is matched against formTypeOf results.
     */
    public static final class FormTypeEntry {
        public final int typeId;
        public final String label;
        public final int racialRequirement;

        public FormTypeEntry(int typeId, String label, int racialRequirement) {
            this.typeId = typeId;
            this.label = label;
            this.racialRequirement = racialRequirement;
        }
    }

    /**
     * One menu row. Each constructor fills exactly one of dbcaFormItem, npcdbcFormId or formType
     * and leaves the other two null, and isDbca, isFormType and select branch on which one is set.
     */
    public static final class Selectable {
        public final com.zendarel.dbcadditions.data.forms.FormItem dbcaFormItem;
        /**
         * Boxed so null can mean that this row is not an NPCDBC form.
         */
        public final Integer npcdbcFormId;
        public final String displayName;
        public final String sourceTag;
        public final FormTypeEntry formType;

        public Selectable(com.zendarel.dbcadditions.data.forms.FormItem item, String displayName, String sourceTag) {
            this.dbcaFormItem = item;
            this.npcdbcFormId = null;
            this.displayName = displayName;
            this.sourceTag = sourceTag;
            this.formType = null;
        }

        public Selectable(int npcdbcFormId, String displayName, String sourceTag) {
            this.dbcaFormItem = null;
            this.npcdbcFormId = Integer.valueOf(npcdbcFormId);
            this.displayName = displayName;
            this.sourceTag = sourceTag;
            this.formType = null;
        }

        public Selectable(FormTypeEntry formType, String displayName) {
            this.dbcaFormItem = null;
            this.npcdbcFormId = null;
            this.displayName = displayName;
            this.sourceTag = null;
            this.formType = formType;
        }

        public boolean isDbca() {
            return this.dbcaFormItem != null;
        }

        public boolean isFormType() {
            return this.formType != null;
        }

        /**
         * The sourceTag is appended after the Minecraft gray colour code, so "Perfect" with
         * "[Additions]" gives "Perfect §7[Additions]"; a null displayName becomes an empty string.
         */
        public String menuLabel() {
            String dn = (this.displayName != null) ? this.displayName : "";
            if (this.sourceTag != null) {
                return dn + " §7" + this.sourceTag;
            }
            return dn;
        }

        /**
         * Category rows either reset to base or replace the menu contents with that category's
         * forms. DBCA rows are re-checked with canTransform before being stored and sent, because
         * locked forms are also listed. NPCDBC rows are handed to the compat layer.
         */
        public void select(EntityPlayer player) {
            if (this.isFormType()) {
                if (this.formType.typeId == FORMTYPE_BASE) {
                    selectBaseForm(player);
                } else {
                    List<Selectable> inner = formsFor(player, this.formType.typeId);
                    com.zendarel.dbcadditions.integration.dbc.DbcFormMenuState.set(inner);
                    // Marks the menu as showing forms rather than categories.
                    DbcFormMenuState.setFormTypeLevel(false);
                }
                return;
            }
            if (this.isDbca()) {
                if (this.dbcaFormItem != null) {
                    // A null player returns silently; only a non-null player who fails the check
                    // gets the chat message.
                    if (player == null || !this.dbcaFormItem.canTransform(player)) {
                        if (player != null) {
                            player.func_145747_a(DBCAI18n.chat("§cYou cannot select that form: check your racial skill level."));
                        }
                        return;
                    }
                    // The client copy is updated before the packet is sent, so the packet carries
                    // the same id.
                    DBCAClientData.selectedForm = this.dbcaFormItem.getID();
                    DBUPackets.sendToServer(new DBUPacketSelectForm(DBCAClientData.selectedForm));
                }
            } else if (this.npcdbcFormId != null) {
                NpcdbcCompat.sendSelectForm(this.npcdbcFormId, false);
            }
        }
    }

    /**
     * FORMTYPE_BASE has no entry here, so buildFormTypeMenu never lists a base category.
     */
    public static List<FormTypeEntry> formTypes() {
        ArrayList<FormTypeEntry> out = new ArrayList<FormTypeEntry>();
        out.add(new FormTypeEntry(FORMTYPE_PERFECTION,
                translate("display.bioandroid.formtype.perfection", "Perfection"), 1));
        out.add(new FormTypeEntry(FORMTYPE_GOLDEN_PERFECTION,
                translate("display.bioandroid.formtype.golden_perfection", "Golden Perfection"), 4));
        out.add(new FormTypeEntry(FORMTYPE_MAX_PERFECTION,
                translate("display.bioandroid.formtype.max_perfection", "Max Perfection"), 5));
        out.add(new FormTypeEntry(FORMTYPE_GREYSIAN,
                translate("display.greysian.formtype", "Greysian"), 0));
        out.add(new FormTypeEntry(FORMTYPE_DIVINE,
                translate("display.bioandroid.formtype.divine", "Divine Forms"), 0));
        return out;
    }

    public static List<Selectable> buildFormTypeMenu(EntityPlayer player) {
        ArrayList<Selectable> out = new ArrayList<Selectable>();
        if (player == null) {
            return out;
        }
        for (FormTypeEntry type : formTypes()) {
            // Categories with no matching DBCA form are hidden; NPCDBC rows never count toward any
            // category.
            if (!formsFor(player, type.typeId).isEmpty()) {
                out.add(new Selectable(type, type.label));
            }
        }
        return out;
    }

    /**
     * The client selection is cleared to -1 for every player, even a null one. Only Bio-Android
     * players also get a transform request for 0 and an NPCDBC deselect.
     */
    public static void selectBaseForm(EntityPlayer player) {
        DBCAClientData.selectedForm = -1;
        if (player == null) {
            return;
        }
        boolean isBio = DataUtils.isBioAndroidRace(player)
                || (NpcdbcCompat.isLoaded() && NpcdbcCompat.isPlayerNpcdbcBioAndroid(player));
        if (!isBio) {
            return;
        }
        try {
            // Errors are swallowed so that a failed packet does not stop the NPCDBC deselect
            // below.
            DBUPackets.sendToServer(new DBUPacketTransformRequest(0));
        } catch (Throwable ignored) {
        }
        if (NpcdbcCompat.isLoaded()) {
            try {
                NpcdbcCompat.sendSelectForm(-1, false);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Only DBCA rows are kept, so NPCDBC rows never appear inside a category.
     */
    public static List<Selectable> formsFor(EntityPlayer player, int typeId) {
        ArrayList<Selectable> out = new ArrayList<Selectable>();
        if (player == null) {
            return out;
        }
        for (Selectable s : getSelectableForms(player)) {
            if (s.isDbca() && formTypeOf(s) == typeId) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * Checks run in a fixed order, and the last one asks FormItemsDBA whether the item is a divine
     * form. Any other item, a null row, an NPCDBC row or a category row all map to FORMTYPE_BASE.
     */
    public static int formTypeOf(Selectable s) {
        if (s != null && s.isDbca() && s.dbcaFormItem != null) {
            com.zendarel.dbcadditions.data.forms.FormItem item = s.dbcaFormItem;
            if (item.equals(FormItemsDBA.Imperfect)
                    || item.equals(FormItemsDBA.SemiPerfect)
                    || item.equals(FormItemsDBA.Perfect)
                    || item.equals(FormItemsDBA.SuperPerfect)) {
                return FORMTYPE_PERFECTION;
            }
            if (item.equals(FormItemsDBA.GodPerfect)) {
                return FORMTYPE_GOLDEN_PERFECTION;
            }
            if (item.equals(FormItemsDBA.CellMaxLarva)
                    || item.equals(FormItemsDBA.UncontrolledMax)
                    || item.equals(FormItemsDBA.PerfectMax)) {
                return FORMTYPE_MAX_PERFECTION;
            }
            if (item.equals(FormItemsDBA.GreysianCalm)
                    || item.equals(FormItemsDBA.GreysianEmotionsUnleashed)
                    || item.equals(FormItemsDBA.GreysianFullEmotions)) {
                return FORMTYPE_GREYSIAN;
            }
            if (FormItemsDBA.isBioAndroidDivineForm(item)) {
                return FORMTYPE_DIVINE;
            }
        }
        return FORMTYPE_BASE;
    }

    public static List<Selectable> getSelectableForms(EntityPlayer player) {
        ArrayList<Selectable> out = new ArrayList<Selectable>();
        if (player == null) {
            return out;
        }

        // The race comes from JRMCore's static client field rather than from the player argument.
        byte race = JRMCoreH.Race;
        byte customRace = DataUtils.getDBCARace(player);
        boolean isGreysian = DBCAMindUnleashed.isGreysian(player);
        boolean isBio = DataUtils.isBioAndroidRace(player)
                || (NpcdbcCompat.isLoaded() && NpcdbcCompat.isPlayerNpcdbcBioAndroid(player));

        // Bio-Android forms are listed even when locked, so the player can see what is still
        // missing.
        if (isBio) {
            com.zendarel.dbcadditions.data.forms.FormItem[] bioItems = {
                    FormItemsDBA.Imperfect,
                    FormItemsDBA.SemiPerfect,
                    FormItemsDBA.Perfect,
                    FormItemsDBA.SuperPerfect,
                    FormItemsDBA.GodPerfect,
                    FormItemsDBA.CellMaxLarva,
                    FormItemsDBA.UncontrolledMax,
                    FormItemsDBA.PerfectMax,
                    FormItemsDBA.BioAndroidUltraInstinct,
                    FormItemsDBA.BioAndroidGodOfDestruction
            };
            for (com.zendarel.dbcadditions.data.forms.FormItem form : bioItems) {
                if (form == null || !form.isVisible()) {
                    continue;
                }
                String dn;
                try {
                    // If translation throws, the raw display name is used.
                    dn = StatCollector.func_74838_a(form.getDisplayName());
                } catch (Throwable ignored) {
                    dn = form.getDisplayName();
                }
                // Custom forms report missing absorption progress. If nothing is missing, the lock
                // reason given is the racial requirement.
                String missing = form.isCustomForm()
                        ? DBCAAbsorptionProgress.missing(player, form.customForm)
                        : "";
                out.add(new Selectable(form,
                        form.canTransform(player)
                                ? dn
                                : DBCAI18n.format("[Locked] %s", dn) + (missing.isEmpty() ? DBCAI18n.localize(" (racial requirement)") : (" (" + missing + ")")),
                        null));
            }
        }

        // Greysian forms are also listed when locked. The label shows the skill shortfall only
        // when the rank is actually too low.
        if (isGreysian) {
            com.zendarel.dbcadditions.data.forms.FormItem[] greysianItems = {
                    FormItemsDBA.GreysianCalm,
                    FormItemsDBA.GreysianEmotionsUnleashed,
                    FormItemsDBA.GreysianFullEmotions
            };
            int racialRank = 0;
            try {
                // Rank is the skill level minus one, floored at 0. For example, level 3 gives rank
                // 2, and a form needing rank 3 reads "(Racial Skill 2/3)". If the lookup fails,
                // the rank stays 0.
                racialRank = Math.max(0, JRMCoreH.SklLvlX(1, JRMCoreH.PlyrSkillX) - 1);
            } catch (Throwable ignored) {
            }
            for (com.zendarel.dbcadditions.data.forms.FormItem form : greysianItems) {
                if (form == null || !form.isVisible()) {
                    continue;
                }
                String dn;
                try {
                    dn = StatCollector.func_74838_a(form.getDisplayName());
                } catch (Throwable ignored) {
                    dn = form.getDisplayName();
                }
                int requiredRank = DBCAForms.greysianRank(form.customForm);
                String label = form.canTransform(player)
                        ? dn
                        : DBCAI18n.format("[Locked] %s", dn) + (racialRank < requiredRank
                                ? DBCAI18n.format(" (Racial Skill %d/%d)", racialRank, requiredRank)
                                : "");
                out.add(new Selectable(form, label, null));
            }
        }

        // The registry is copied to an array before looping, so this pass iterates over a
        // snapshot.
        for (com.zendarel.dbcadditions.data.forms.FormItem form : FormItemsDBA.FormItems.toArray(new com.zendarel.dbcadditions.data.forms.FormItem[0])) {
            if (form == null || !form.isVisible()) {
                continue;
            }
            // For Greysians, forms with a Greysian rank were already added above and are skipped
            // here.
            if (isGreysian && DBCAForms.greysianRank(form.customForm) > 0) {
                continue;
            }
            if (!form.isRaceCorrect(race, customRace)) {
                continue;
            }
            // SS4 is listed only once it is unlocked, even if canTransform would allow it.
            boolean ss4Unlocked = form.equals(FormItemsDBA.SS4) && FormItemsDBA.isSuperSaiyan4Unlocked(player);
            if (form.equals(FormItemsDBA.SS4) && !ss4Unlocked) {
                continue;
            }
            // Apart from an unlocked SS4, only forms the player can use get past this point. As a
            // result, the "[Locked]" label below can only apply to SS4.
            if (!form.canTransform(player) && !ss4Unlocked) {
                continue;
            }
            String dn;
            try {
                dn = StatCollector.func_74838_a(form.getDisplayName());
            } catch (Throwable ignored) {
                dn = form.getDisplayName();
            }

            boolean dup = false;
            // The duplicate scan runs only for Bio-Android players, whose earlier section may
            // already contain registry forms.
            if (isBio) {
                for (Selectable s : out) {
                    if (s != null && s.dbcaFormItem != null && s.dbcaFormItem.equals(form)) {
                        dup = true;
                        break;
                    }
                }
            }
            if (!dup) {
                out.add(new Selectable(form,
                        form.canTransform(player) ? dn : DBCAI18n.format("[Locked] %s", dn),
                        "[Additions]"));
            }
        }

        // Greysian players get no NPCDBC forms.
        if (NpcdbcCompat.isLoaded() && !isGreysian) {
            byte dbcaRace = DataUtils.getDBCARace(player);
            for (NpcdbcCompat.FormInfo fi : NpcdbcCompat.listFormsForPlayer(player, dbcaRace)) {
                if (fi == null) continue;
                out.add(new Selectable(fi.id, fi.menuName, "[NPCDBC]"));
            }
        }

        return out;
    }

    /**
     * The translation call returns the key itself when no entry exists. The equality check
     * therefore sends both a missing key and a thrown error to the fallback text.
     */
    private static String translate(String key, String fallback) {
        try {
            String t = StatCollector.func_74838_a(key);
            return (t != null && !t.equals(key)) ? t : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
