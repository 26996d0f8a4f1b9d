/*
 * Maps a player's class to per-stat multipliers read from DBCAConfig. The player overloads first
 * resolve a class id through readClassId, then defer to the int overloads. Only the strength,
 * dexterity, willpower and spirit indices can differ from 1.0, and only for the three known class
 * ids.
 */
package com.zendarel.dbcadditions.data;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Stat indices are the positions used in the array from getAllMultipliers, so IDX_STR through
 * IDX_SPI double as array slots 0 to 5.
 */
public final class ClassStatProfile {

    public static final int WARRIOR      = 0;
    public static final int MARTIAL      = 1;
    public static final int SPIRITUALIST = 2;

    public static final int IDX_STR = 0;
    public static final int IDX_DEX = 1;
    public static final int IDX_CON = 2;
    public static final int IDX_WIL = 3;
    public static final int IDX_MND = 4;
    public static final int IDX_SPI = 5;

    private ClassStatProfile() {}

    public static double getMultiplier(EntityPlayer player, int statIndex) {
        return getMultiplier(readClassId(player), statIndex);
    }

    public static double getMultiplier(int classId, int statIndex) {
        // Constitution and mind are fixed at 1.0 before the class is checked, so no class or
        // config value can scale them.
        if (statIndex == IDX_CON || statIndex == IDX_MND) return 1.0;
        switch (classId) {
            case WARRIOR:      return warriorMult(statIndex);
            case MARTIAL:      return martialMult(statIndex);
            case SPIRITUALIST: return spiritualistMult(statIndex);
            // Any class id outside 0..2 falls here, including the 255 that readClassId yields from
            // a stored byte of -1.
            default:           return 1.0;
        }
    }

    public static double[] getAllMultipliers(EntityPlayer player) {
        return getAllMultipliers(readClassId(player));
    }

    public static double[] getAllMultipliers(int classId) {
        // Slots 2 and 4 are written as 1.0 directly, matching the early return in getMultiplier
        // for IDX_CON and IDX_MND.
        return new double[]{
            getMultiplier(classId, IDX_STR),
            getMultiplier(classId, IDX_DEX),
            1.0,
            getMultiplier(classId, IDX_WIL),
            1.0,
            getMultiplier(classId, IDX_SPI)
        };
    }

    public static String className(int classId) {
        switch (classId) {
            case WARRIOR:      return "Warrior";
            case MARTIAL:      return "Martial Artist";
            case SPIRITUALIST: return "Spiritualist";
            default:           return "Unknown";
        }
    }

    /**
     * Every failure path yields WARRIOR: a null player, no compound found in either place, or any
     * exception while reading.
     */
    public static int readClassId(EntityPlayer player) {
        if (player == null) return WARRIOR;
        try {
            NBTTagCompound nbt = DataUtils.nbt(player, "pres");
            // Falls back to the PlayerPersisted compound in the entity's own data when the "pres"
            // lookup gives null.
            if (nbt == null) nbt = player.getEntityData().func_74775_l("PlayerPersisted");
            // The byte is masked to 0..255, so a stored -1 becomes 255 rather than a negative id.
            return nbt != null ? (nbt.func_74771_c("jrmcClass") & 0xFF) : WARRIOR;
        } catch (Throwable ignored) {
            return WARRIOR;
        }
    }

    private static double warriorMult(int stat) {
        switch (stat) {
            case IDX_STR: return DBCAConfig.ClassWarriorStr;
            case IDX_DEX: return DBCAConfig.ClassWarriorDex;
            case IDX_WIL: return DBCAConfig.ClassWarriorWil;
            case IDX_SPI: return DBCAConfig.ClassWarriorSpi;
            default:      return 1.0;
        }
    }

    private static double martialMult(int stat) {
        switch (stat) {
            case IDX_STR: return DBCAConfig.ClassMartialStr;
            case IDX_DEX: return DBCAConfig.ClassMartialDex;
            case IDX_WIL: return DBCAConfig.ClassMartialWil;
            case IDX_SPI: return DBCAConfig.ClassMartialSpi;
            default:      return 1.0;
        }
    }

    private static double spiritualistMult(int stat) {
        switch (stat) {
            case IDX_STR: return DBCAConfig.ClassSpiritualistStr;
            case IDX_DEX: return DBCAConfig.ClassSpiritualistDex;
            case IDX_WIL: return DBCAConfig.ClassSpiritualistWil;
            case IDX_SPI: return DBCAConfig.ClassSpiritualistSpi;
            default:      return 1.0;
        }
    }
}
