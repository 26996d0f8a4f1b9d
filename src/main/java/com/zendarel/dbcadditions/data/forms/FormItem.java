/*
 * Models one transformation-menu entry and decides whether a player may pick it. canTransform
 * checks the race, then the racial rank, then each required custom skill, and stops at the first
 * failure. Race codes follow the races field's scheme, and a custom item resolves its form through
 * the active DBCAForms set. write and read convert the whole item to NBT and back, storing the
 * skill requirements as two parallel int arrays.
 */
package com.zendarel.dbcadditions.data.forms;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.data.races.DBCACustomRaceProfile;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.data.skills.DBCASkills;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * An entry of the transformation menu. It is open to the races it lists, from a racial skill
 * rank on, and once every required custom skill reaches its level. A custom item points at a
 * DBCAForm by id.
 */
public class FormItem {
    private final int id;
    private final String displayName;
    /** JRMC races 0..5 as they are; DBCA custom races as their DBCARaces ID + 10. */
    private final byte[] races;
    /** Racial skill level minus one, the rank the menu shows as "Racial Skill x/y". */
    private final int racialRank;
    /** Form id of a custom item, -1 otherwise. */
    public int customForm = -1;
    /**
     * Insertion order is kept, so write emits requirements in the order they were added. Adding
     * the same skill twice keeps the last level.
     */
    private final Map<Integer, Integer> requiredCustomSkills = new LinkedHashMap<Integer, Integer>();

    public FormItem(int id, String displayName, byte[] races, int racialRank) {
        this.id = id;
        this.displayName = displayName;
        // The copy stops later changes to the caller's array from changing the item. A null array
        // becomes empty, which matches no race.
        this.races = races == null ? new byte[0] : races.clone();
        this.racialRank = racialRank;
    }

    /** One above the highest item id registered on either side. */
    public static int nextAvailableId() {
        int max = 0;
        // Host items count even on a client where FormItems is a separate set. A host maximum of
        // 15 and a client maximum of 20 gives 21, and two empty sets give 1.
        for (FormItem item : FormItemsDBA.FormItemsHost) max = Math.max(max, item.getID());
        if (FormItemsDBA.FormItems != null) {
            for (FormItem item : FormItemsDBA.FormItems) max = Math.max(max, item.getID());
        }
        return max + 1;
    }

    public int getID() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isCustomForm() {
        // Both the default -1 and 0 mean not custom.
        return customForm > 0;
    }

    public DBCAForm getCustomForm() {
        return isCustomForm() ? DBCAForms.getForm(customForm) : null;
    }

    /** A custom item is hidden while its form is missing or disabled. */
    public boolean isVisible() {
        if (!isCustomForm()) return true;
        DBCAForm form = getCustomForm();
        return form != null && form.isEnabled();
    }

    public Map<Integer, Integer> getRequiredCustomSkills() {
        // The live map is returned, so changes made through it change the item's requirements.
        return requiredCustomSkills;
    }

    public FormItem setCustomForm(int formId) {
        this.customForm = formId;
        return this;
    }

    public FormItem addRequiredCustomSkill(int skillId, int level) {
        requiredCustomSkills.put(skillId, level);
        return this;
    }

    /**
     * A player with a DBCA custom race is matched by that race; anyone else by the JRMC race,
     * unless the JRMC race belongs to a registered custom-race profile.
     */
    public boolean isRaceCorrect(byte jrmcRace, byte dbcaRace) {
        // A registered DBCA race wins over the JRMC race and is looked up with the +10 offset, so
        // race ID 3 matches an item listing 13.
        if (dbcaRace > 0 && DBCARaces.getRace(dbcaRace) != null) return hasRace((byte) (dbcaRace + 10));
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byJrmcRace(jrmcRace);
        // A JRMC race owned by a custom-race profile is matched only through that profile's DBCA
        // race, so an item listing the bare JRMC race does not match it.
        if (profile != null && profile.dbcaRace != null) return hasRace((byte) (profile.dbcaRace.ID + 10));
        return hasRace(jrmcRace);
    }

    /** Same check for an NPCDBC form race, where custom races use their profile's form race. */
    public boolean isRaceCorrectNpcdbcRace(byte npcdbcRace) {
        DBCACustomRaceProfile profile = DBCACustomRaceProfile.byFormRace(npcdbcRace);
        if (profile != null && profile.dbcaRace != null) return hasRace((byte) (profile.dbcaRace.ID + 10));
        return hasRace(npcdbcRace);
    }

    public boolean canTransform(EntityPlayer player) {
        if (player == null) return false;
        if (!isRaceCorrect((byte) DataUtils.getJrmcRaceByte(player), DataUtils.getDBCARace(player))) return false;
        // Rank 0 skips reading the skill at all. An item rank of 3 needs racial skill level 4,
        // since the player's rank is the level minus one.
        if (racialRank > 0 && playerRacialRank(player) < racialRank) return false;
        if (requiredCustomSkills.isEmpty()) return true;
        String skills = DataUtils.getDBCASkills(player);
        for (Map.Entry<Integer, Integer> required : requiredCustomSkills.entrySet()) {
            if (DBCASkills.getPlayerSkillLevel(skills, required.getKey()) < required.getValue()) return false;
        }
        return true;
    }

    private boolean hasRace(byte race) {
        for (byte r : races) {
            if (r == race) return true;
        }
        return false;
    }

    /** Racial skill level; the client reads its own skill, the server the player's NBT. */
    static int racialSkillLevel(EntityPlayer player) {
        // A player whose world is null takes the NBT path.
        String racial = player.field_70170_p != null && player.field_70170_p.field_72995_K
                ? JRMCoreH.PlyrSkillX
                : DataUtils.nbt(player, "pres").func_74779_i("jrmcSSltX");
        return JRMCoreH.SklLvlX(1, racial);
    }

    private static int playerRacialRank(EntityPlayer player) {
        // Clamped at 0, so skill levels 0 and 1 both give rank 0.
        return Math.max(0, racialSkillLevel(player) - 1);
    }

    public NBTTagCompound write() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("ID", id);
        tag.func_74778_a("DisplayName", displayName == null ? "" : displayName);
        tag.func_74773_a("Races", races.clone());
        tag.func_74768_a("RacialRank", racialRank);
        tag.func_74768_a("CustomForm", customForm);
        int[] skillIds = new int[requiredCustomSkills.size()];
        int[] skillLevels = new int[requiredCustomSkills.size()];
        int i = 0;
        for (Map.Entry<Integer, Integer> required : requiredCustomSkills.entrySet()) {
            skillIds[i] = required.getKey();
            skillLevels[i++] = required.getValue();
        }
        tag.func_74783_a("SkillIds", skillIds);
        tag.func_74783_a("SkillLevels", skillLevels);
        return tag;
    }

    public static FormItem read(NBTTagCompound tag) {
        FormItem item = new FormItem(tag.func_74762_e("ID"), tag.func_74779_i("DisplayName"),
                tag.func_74770_j("Races"), tag.func_74762_e("RacialRank"));
        // A tag without the key gets -1, the same value a freshly built item has.
        item.customForm = tag.func_74764_b("CustomForm") ? tag.func_74762_e("CustomForm") : -1;
        int[] skillIds = tag.func_74759_k("SkillIds");
        int[] skillLevels = tag.func_74759_k("SkillLevels");
        // Pairs ids and levels by index and stops at the shorter array, so extra entries in either
        // are dropped instead of failing.
        for (int i = 0; i < skillIds.length && i < skillLevels.length; i++) {
            item.requiredCustomSkills.put(skillIds[i], skillLevels[i]);
        }
        return item;
    }
}
