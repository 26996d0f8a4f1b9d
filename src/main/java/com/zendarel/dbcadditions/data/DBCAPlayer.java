/*
 * Holds one player's DBCA data, read from the persisted player NBT when an instance is built and
 * written back by saveNBTData. get builds a fresh snapshot on every call, so unsaved changes on
 * one instance are never seen by another. The transformation methods act only on the server: each
 * updates the form fields, sets JRMCore's native state bytes, saves, and then calls changed, which
 * drops cached stats and syncs the form to the owning client. The skill methods edit the encoded
 * Skills string and save after every change.
 */
package com.zendarel.dbcadditions.data;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionProgress;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkill;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.packets.DBUPacketTransformSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * A player's DBCA state, read from PlayerPersisted.DBCAData when built. Fields changed by callers
 * are stored by saveNBTData(); the transform and skill methods store their changes themselves.
 */
public class DBCAPlayer {
    private static final String TAG_DBCA_DATA = "DBCAData";

    private final EntityPlayer player;
    /** Active DBCA form id, 0 in base. */
    public int DBAForm;
    /** Form item picked in the selector, -1 when none. */
    public int selectedForm;
    /** Encoded custom skill list (see DBCASkills). */
    public String Skills;
    /** Form mastery list ("formId,level;..."). */
    public String formMasteries;
    /** DBCA race id, 0 for a native race. */
    public byte DBARace;
    public boolean PotaraFusion;
    public int PotaraCooldown;

    public DBCAPlayer(EntityPlayer player) {
        this.player = player;
        NBTTagCompound pres = DataUtils.nbt(player, "pres");
        // A missing pres or DBCAData compound reads as an empty one, so every field takes its NBT
        // default: 0, false or "".
        NBTTagCompound data = pres != null && pres.func_74764_b(TAG_DBCA_DATA) ? pres.func_74775_l(TAG_DBCA_DATA) : new NBTTagCompound();
        DBAForm = data.func_74762_e("DBCAForm");
        // Presence is tested so that a missing key gives -1 rather than the 0 that an absent
        // integer reads as.
        selectedForm = data.func_74764_b("SelectedForm") ? data.func_74762_e("SelectedForm") : -1;
        Skills = data.func_74779_i("Skills");
        formMasteries = data.func_74779_i("FormMastery");
        PotaraFusion = data.func_74767_n("PotaraFusion");
        PotaraCooldown = data.func_74762_e("PotaraCooldown");
        // The race comes from DataUtils, not from DBCAData, and saveNBTData never writes it.
        DBARace = DataUtils.getDBCARace(player);
    }

    public static DBCAPlayer get(EntityPlayer player) {
        // A new object is read from NBT on each call; it is not cached.
        return player == null ? null : new DBCAPlayer(player);
    }

    public static boolean hasActivePotaraFusion(EntityPlayer player) {
        return DataUtils.isPotaraFusion(player);
    }

    /** The JRMCore race. */
    public byte getRace() {
        return (byte) DataUtils.getJrmcRaceByte(player);
    }

    public void setPotaraFusion(boolean fused) {
        PotaraFusion = fused;
        saveNBTData();
    }

    /** Writes every field back into the player's DBCAData, creating it when missing. */
    public void saveNBTData() {
        NBTTagCompound pres = DataUtils.nbt(player, "pres");
        // Without a pres compound nothing is stored, and changes stay only in this object.
        if (pres == null) return;
        // Reusing the existing compound keeps any other keys it holds. Reattaching it below is
        // needed when it was newly created.
        NBTTagCompound data = pres.func_74764_b(TAG_DBCA_DATA) ? pres.func_74775_l(TAG_DBCA_DATA) : new NBTTagCompound();
        data.func_74768_a("DBCAForm", DBAForm);
        data.func_74768_a("SelectedForm", selectedForm);
        data.func_74778_a("Skills", Skills == null ? "" : Skills);
        data.func_74778_a("FormMastery", formMasteries == null ? "" : formMasteries);
        data.func_74757_a("PotaraFusion", PotaraFusion);
        data.func_74768_a("PotaraCooldown", PotaraCooldown);
        pres.func_74782_a(TAG_DBCA_DATA, data);
    }

    // ---------------------------------------------------------------- transformations

    /**
     * Enters the DBCA form when it exists and the player's evolution requirements allow it (which
     * may spend absorption energy). A Bio-Android or Greysian stage also sets the race's native
     * state.
     */
    public void ascendDBAForm(int formId) {
        if (!isServer()) return;
        DBCAForm form = DBCAForms.getForm(formId);
        // Authorisation runs before any field changes, so a refused or unknown form leaves the
        // player's data untouched.
        if (form == null || !DBCAAbsorptionProgress.authorizeAndUnlock(player, formId)) return;
        DBAForm = formId;
        int state = racialState(form);
        // A negative result means the form is not a racial stage, and the native state keeps its
        // value.
        if (state >= 0) JRMCoreH.setByte((byte) state, player, "jrmcState");
        saveNBTData();
        changed();
    }

    /** As ascendDBAForm, and the selector keeps the form's menu item. */
    public void ascendDBAFormFromSelector(int formId) {
        FormItem item = FormItemsDBA.getFormItemByForm(formId);
        // If ascendDBAForm then returns early (client side or refused form), this selection stays
        // in memory only, because nothing saves it.
        if (item != null) selectedForm = item.getID();
        ascendDBAForm(formId);
    }

    /** Enters a native JRMCore state, leaving any DBCA form. */
    public void ascendNativeForm(int state) {
        if (!isServer()) return;
        // Only jrmcState is set; jrmcState2 keeps its value, unlike in descend.
        DBAForm = 0;
        JRMCoreH.setByte((byte) state, player, "jrmcState");
        saveNBTData();
        changed();
    }

    /** Back to base: no DBCA form and native states 0. */
    public void descend() {
        if (!isServer()) return;
        DBAForm = 0;
        JRMCoreH.setByte((byte) 0, player, "jrmcState");
        JRMCoreH.setByte((byte) 0, player, "jrmcState2");
        saveNBTData();
        changed();
    }

    /** The native state of a racial stage form for a player of that race, -1 for any other form. */
    private int racialState(DBCAForm form) {
        int id = form.getID();
        // For a Bio-Android the state is the first of 1 to 8 that DataUtils maps to this form id.
        // That check runs before the Greysian one.
        if (DBCARaces.isRace(player, DBCARaces.BIO_ANDROID)) {
            for (int state = 1; state <= 8; state++) {
                if (DataUtils.bioAndroidFormIdFromNativeState(state) == id) return state;
            }
        }
        // For a Greysian the rank is used as the state directly; a rank of 0 or less means the
        // form is not a stage.
        if (DBCARaces.isRace(player, DBCARaces.GREYSIAN) && DBCAForms.greysianRank(id) > 0) {
            return DBCAForms.greysianRank(id);
        }
        return -1;
    }

    private void changed() {
        // Caches are cleared before the sync so stats are rebuilt from the new form. Only a
        // server-side player object is sent the packet.
        StatManager.invalidate(player);
        DBCADerivedStats.invalidate(player);
        if (player instanceof EntityPlayerMP) {
            DBUPackets.sendToClient(new DBUPacketTransformSync(DBAForm, player), (EntityPlayerMP) player);
        }
    }

    private boolean isServer() {
        // The player needs a world that is not remote; a null player or world counts as not
        // server.
        return player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K;
    }

    // ---------------------------------------------------------------- custom skills

    public boolean hasSkill(DBCASkill skill) {
        // A level of 0 or less counts as not learned, and so does a null skill.
        return skill != null && DBCASkills.getPlayerSkillLevel(Skills, skill.getID()) > 0;
    }

    /** Learns the skill at level 1; a skill already learned is left as it is. */
    public void learnSkill(DBCASkill skill) {
        if (skill == null || hasSkill(skill)) return;
        setSkillLevel(skill, 1);
    }

    public void removeSkill(DBCASkill skill) {
        if (skill == null) return;
        setSkillLevel(skill, 0);
    }

    /** One level up, never past the skill's maximum. */
    public void increaseSkillLevel(DBCASkill skill) {
        if (skill == null) return;
        int level = DBCASkills.getPlayerSkillLevel(Skills, skill.getID());
        // The result is capped at the maximum: level 3 with a maximum of 5 gives 4, and level 5
        // stays at 5.
        setSkillLevel(skill, Math.min(skill.getMaxLevel(), level + 1));
    }

    public void clearSkills() {
        // This drops every entry, including the unknown ones that setSkillLevel keeps.
        Skills = "";
        saveNBTData();
    }

    /**
     * Rewrites the skill's entry ("code + (level - 1)") in place, appends it when new and drops it
     * at level 0. Entries of other skills, known or not, are kept as they are.
     */
    private void setSkillLevel(DBCASkill skill, int level) {
        String code = skill.getCode();
        StringBuilder out = new StringBuilder();
        boolean written = false;
        if (Skills != null && !Skills.isEmpty()) {
            for (String entry : Skills.split(",")) {
                entry = entry.trim();
                if (entry.isEmpty()) continue;
                if (entry.startsWith(code)) {
                    // Only the first matching entry is rewritten. Later matches, and every match
                    // when the level is 0 or less, are dropped, so at most one entry with this
                    // code remains.
                    if (written || level <= 0) continue;
                    // The stored digit is the level minus one: code "K" at level 3 is written as
                    // "K2".
                    entry = code + (level - 1);
                    written = true;
                }
                // Blank entries were skipped above and entries are trimmed, so each rewrite also
                // tidies the list.
                if (out.length() > 0) out.append(',');
                out.append(entry);
            }
        }
        // With no existing entry the skill is appended: "A0,B1" with code "C" at level 2 becomes
        // "A0,B1,C1".
        if (!written && level > 0) {
            if (out.length() > 0) out.append(',');
            out.append(code).append(level - 1);
        }
        Skills = out.toString();
        saveNBTData();
    }
}
