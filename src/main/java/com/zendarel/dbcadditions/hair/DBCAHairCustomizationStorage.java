package com.zendarel.dbcadditions.hair;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Owns all persisted Hair Studio state within the player's {@code DBCAData} compound.
 *
 * <p>Profiles are written under version four together with a flat colour array. Versions three,
 * two and one remain readable as fallbacks.</p>
 */
public final class DBCAHairCustomizationStorage {
    private static final String TAG_DBCA_DATA = "DBCAData";
    private static final String TAG_PROFILE = "HairStudioV4";
    private static final String TAG_PROFILE_V3 = "HairStudioV3";
    private static final String TAG_PROFILE_V2 = "HairStudioV2";
    private static final String TAG_PROFILE_V1 = "HairStudioV1";

    private DBCAHairCustomizationStorage() {
    }

    /**
     * Reads the newest stored profile, otherwise builds one from the native hair code.
     */
    public static DBCAHairCustomization read(EntityPlayer player) {
        if (player == null) {
            return DBCAHairCustomization.create("", null);
        }

        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        // A missing DBCAData compound or no readable profile falls through to building one from
        // the native code.
        if (persisted != null && persisted.func_74764_b(TAG_DBCA_DATA)) {
            NBTTagCompound dbca = persisted.func_74775_l(TAG_DBCA_DATA);
            DBCAHairCustomization stored = readStoredProfile(dbca);
            if (stored != null) {
                return stored;
            }
        }

        String nativeCode = "";
        try {
            // Any failure while reading the native code leaves it empty.
            nativeCode = JRMCoreH.getString(player, "jrmcDNSH");
        } catch (Throwable ignored) {
            // Fall back to an empty hair code.
        }
        // Without a stored profile, start from the per-group slot colours.
        return DBCAHairCustomization.create(nativeCode, HairGroupColorStorage.read(player));
    }

    static DBCAHairCustomization readStoredProfile(NBTTagCompound dbca) {
        if (dbca == null) {
            return null;
        }
        // Newest first. A present key whose profile fails to read does not end the search, so an
        // older version can still be returned.
        for (String key : new String[]{TAG_PROFILE, TAG_PROFILE_V3, TAG_PROFILE_V2, TAG_PROFILE_V1}) {
            if (!dbca.func_74764_b(key)) {
                continue;
            }
            DBCAHairCustomization profile = DBCAHairCustomization.readFromNBT(dbca.func_74775_l(key));
            if (profile != null) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Writes the complete profile under {@code HairStudioV4} and its colour array.
     */
    public static boolean write(EntityPlayer player, DBCAHairCustomization profile) {
        if (player == null || profile == null) {
            return false;
        }
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted == null) {
            return false;
        }

        // An existing DBCAData compound is reused so its other keys survive; a new one is created
        // only when absent.
        NBTTagCompound dbca = persisted.func_74764_b(TAG_DBCA_DATA)
                ? persisted.func_74775_l(TAG_DBCA_DATA)
                : new NBTTagCompound();
        writeStoredProfile(dbca, profile);
        // Storing it back is needed when the compound was created just above.
        persisted.func_74782_a(TAG_DBCA_DATA, dbca);
        return true;
    }

    /**
     * Copies the stored hair profile to a respawning clone when the clone has none.
     */
    public static void copyToClone(EntityPlayer original, EntityPlayer clone) {
        if (original == null || clone == null) {
            return;
        }
        NBTTagCompound from = DataUtils.nbt(original, "pres");
        NBTTagCompound to = DataUtils.nbt(clone, "pres");
        if (from == null || to == null) {
            return;
        }

        // A missing DBCAData key yields an empty compound here, so neither side is null.
        NBTTagCompound oldData = from.func_74775_l(TAG_DBCA_DATA);
        NBTTagCompound newData = to.func_74775_l(TAG_DBCA_DATA);
        // The clone's data is stored back only when a profile was actually copied.
        if (copyStoredProfileIfMissing(oldData, newData)) {
            to.func_74782_a(TAG_DBCA_DATA, newData);
        }
    }

    static boolean copyStoredProfileIfMissing(NBTTagCompound from, NBTTagCompound to) {
        // Any readable profile already on the clone, of any version, takes precedence over the
        // original's.
        if (readStoredProfile(to) != null) {
            return false;
        }
        DBCAHairCustomization profile = readStoredProfile(from);
        if (profile == null) {
            return false;
        }
        // Writes profile.copy() rather than the original player's instance.
        writeStoredProfile(to, profile.copy());
        return true;
    }

    static void writeStoredProfile(NBTTagCompound dbca, DBCAHairCustomization profile) {
        // Only the V4 key is written; older keys left in place are shadowed because reads try V4
        // first.
        dbca.func_74782_a(TAG_PROFILE, profile.writeToNBT());
        // Always 56 entries, indices 0 to 55, each taken from getColor.
        int[] colors = new int[56];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = profile.getColor(i);
        }
        dbca.func_74783_a("HairGroupColors", colors);
    }
}
