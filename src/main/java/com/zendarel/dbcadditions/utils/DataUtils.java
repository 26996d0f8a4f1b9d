package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.races.DBCARace;
import com.zendarel.dbcadditions.data.races.DBCARaces;
import com.zendarel.dbcadditions.integration.npcdbc.NpcdbcCompat;

import kamkeel.npcdbc.util.PlayerDataUtil;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Reads the mod's player state from the player's persisted NBT: the JRMCore "pres" compound and
 * its "DBCAData" sub-compound (DBCAForm, SelectedForm, Skills, FormMastery, PotaraFusion,
 * PotaraCooldown). Works on either side; client copies of synced values are used where the
 * client keeps them.
 */
public final class DataUtils {

    private static final String TAG_PERSISTED = "PlayerPersisted";
    private static final String TAG_DBCA_DATA = "DBCAData";

    private DataUtils() {}

    /**
     * "pres" gives the persisted compound, created and attached when missing so writes to it stick;
     * any other key gives the entity data itself.
     */
    public static NBTTagCompound nbt(EntityPlayer player, String s) {
        if (player == null) return null;
        NBTTagCompound data = player.getEntityData();
        if (!"pres".equals(s)) return data;
        if (!data.func_74764_b(TAG_PERSISTED)) data.func_74782_a(TAG_PERSISTED, new NBTTagCompound());
        return data.func_74775_l(TAG_PERSISTED);
    }

    /** The JRMCore race (0..5 native, 6 Bio-Android, 7 Greysian). */
    public static int getJrmcRaceByte(EntityPlayer player) {
        if (player == null) return 0;
        return JRMCoreH.getByte(player, "jrmcRace");
    }

    /** The DBCA race id when the player's race is a registered custom race, otherwise 0. */
    public static byte getDBCARace(EntityPlayer player) {
        int race = getJrmcRaceByte(player);
        if (race <= 0 || race > Byte.MAX_VALUE) return 0;
        DBCARace custom = DBCARaces.getRace((byte) race);
        return custom == null ? 0 : custom.ID;
    }

    public static boolean isBioAndroidRace(EntityPlayer player) {
        return player != null && getDBCARace(player) == DBCARaces.BIO_ANDROID.ID;
    }

    /** The encoded custom skill list (see DBCASkills), "" when none. */
    public static String getDBCASkills(EntityPlayer player) {
        NBTTagCompound data = dbcaData(player);
        return data == null ? "" : data.func_74779_i("Skills");
    }

    /** The form mastery list ("formId,level;..."), "" when none. */
    public static String getDBCAFormMasteries(EntityPlayer player) {
        NBTTagCompound data = dbcaData(player);
        return data == null ? "" : data.func_74779_i("FormMastery");
    }

    /**
     * The live DBCA form id: 0 in base, -1 when unknown. The local client player uses the id the
     * server last synced.
     */
    public static int getDBCAStateId(EntityPlayer player) {
        if (player == null) return -1;
        if (isRemote(player) && DBCAClientData.currentDBAForm >= 0
                && DBCAClientPacketExecutor.getThePlayer() == player) {
            return DBCAClientData.currentDBAForm;
        }
        NBTTagCompound data = dbcaData(player);
        return data != null && data.func_74764_b("DBCAForm") ? data.func_74762_e("DBCAForm") : -1;
    }

    /** The live form id as a byte; ids that do not fit a byte read as -1 (none). */
    public static byte getDBCAState(EntityPlayer player) {
        int id = getDBCAStateId(player);
        return id < Byte.MIN_VALUE || id > Byte.MAX_VALUE ? (byte) -1 : (byte) id;
    }

    /** JRMCore status effect 17. */
    public static boolean divine(EntityPlayer player) {
        return player != null && JRMCoreH.StusEfcts(17, JRMCoreH.getString(player, "jrmcStatusEff"));
    }

    /** JRMCore status effect 14. */
    public static boolean legendary(EntityPlayer player) {
        return player != null && JRMCoreH.StusEfcts(14, JRMCoreH.getString(player, "jrmcStatusEff"));
    }

    /** Client side: the synced Potara flag of that player; server side: the stored flag. */
    public static boolean isPotaraFusion(EntityPlayer player) {
        if (player == null) return false;
        if (isRemote(player)) return DBCAClientData.isPotaraFusion(player.func_70005_c_());
        NBTTagCompound data = dbcaData(player);
        return data != null && data.func_74767_n("PotaraFusion");
    }

    /**
     * The other player named in the JRMCore fusion record ("leader,partner,time") while fused,
     * when that player is in the same world; null otherwise.
     */
    public static EntityPlayer getFusionPartner(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || !JRMCoreH.isFused(player)) return null;
        String[] parts = JRMCoreH.getString(player, "jrmcFuzion").split(",");
        if (parts.length != 3) return null;
        String name = player.func_70005_c_();
        String partnerName;
        if (parts[0].equalsIgnoreCase(name)) partnerName = parts[1];
        else if (parts[1].equalsIgnoreCase(name)) partnerName = parts[0];
        else return null;
        for (Object value : player.field_70170_p.field_73010_i) {
            if (value instanceof EntityPlayer && value != player
                    && partnerName.equalsIgnoreCase(((EntityPlayer) value).func_70005_c_())) {
                return (EntityPlayer) value;
            }
        }
        return null;
    }

    /** True while NPCDBC reports the player in one of its custom forms; false without NPCDBC. */
    public static boolean isInNPCDBCForm(EntityPlayer player) {
        if (player == null || !NpcdbcCompat.isLoaded()) return false;
        try {
            return NPCDBCFormState.isActive(PlayerDataUtil.getDBCInfo(player));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Race-6 jrmcState 1..8 to the Bio-Android stage form id; 0 for base or any other state. */
    public static int bioAndroidFormIdFromNativeState(int state) {
        switch (state) {
            case 1: return DBCAForms.Imperfect.getID();
            case 2: return DBCAForms.SemiPerfect.getID();
            case 3: return DBCAForms.Perfect.getID();
            case 4: return DBCAForms.SuperPerfect.getID();
            case 5: return DBCAForms.GoldenPerfect.getID();
            case 6: return DBCAForms.CellMaxLarva.getID();
            case 7: return DBCAForms.UncontrolledMax.getID();
            case 8: return DBCAForms.PerfectMax.getID();
            default: return 0;
        }
    }

    /**
     * The jrmcState JRMCore's client last received for this player (field 0 of its data2 entry),
     * or null when it has none.
     */
    public static Integer getClientSyncedJrmcState(EntityPlayer player) {
        if (player == null || JRMCoreH.plyrs == null || JRMCoreH.data2 == null) return null;
        String name = player.func_70005_c_();
        int length = Math.min(JRMCoreH.plyrs.length, JRMCoreH.data2.length);
        for (int i = 0; i < length; i++) {
            if (name.equals(JRMCoreH.plyrs[i]) && JRMCoreH.data2[i] != null) {
                String[] fields = JRMCoreH.data2[i].split(";", -1);
                try {
                    return Integer.valueOf(fields[0].trim());
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    private static NBTTagCompound dbcaData(EntityPlayer player) {
        NBTTagCompound pres = nbt(player, "pres");
        return pres != null && pres.func_74764_b(TAG_DBCA_DATA) ? pres.func_74775_l(TAG_DBCA_DATA) : null;
    }

    private static boolean isRemote(EntityPlayer player) {
        return player.field_70170_p != null && player.field_70170_p.field_72995_K;
    }
}
