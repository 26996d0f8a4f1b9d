/*
 * Keeps 56 per-group hair colors as one int array under DBCAData.HairGroupColors, inside the
 * compound DataUtils.nbt returns for the player with key "pres". read and write use the same path;
 * read falls back to -1 for every group when any step of that path is missing.
 */
package com.zendarel.dbcadditions.hair;

import com.zendarel.dbcadditions.utils.DataUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class HairGroupColorStorage {
    public static final int GROUP_COUNT = 56;

    private static final String TAG_DBCA_DATA = "DBCAData";
    private static final String TAG_HAIR_GROUP_COLORS = "HairGroupColors";

    private HairGroupColorStorage() {
    }

    /**
     * Reads per-group colors from the player's persisted DBCAData.HairGroupColors.
     * Returns -1 for unset groups.
     */
    public static int[] read(EntityPlayer player) {
        // -1 marks an unset group, distinct from stored black, which is 0.
        int[] out = new int[GROUP_COUNT];
        for (int i = 0; i < GROUP_COUNT; i++) {
            out[i] = -1;
        }
        if (player == null) return out;

        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted == null || !persisted.func_74764_b(TAG_DBCA_DATA)) return out;
        NBTTagCompound dbca = persisted.func_74775_l(TAG_DBCA_DATA);
        if (!dbca.func_74764_b(TAG_HAIR_GROUP_COLORS)) return out;

        int[] stored = dbca.func_74759_k(TAG_HAIR_GROUP_COLORS);
        // An array of any other length is ignored whole, not partly copied.
        if (stored != null && stored.length == GROUP_COUNT) {
            System.arraycopy(stored, 0, out, 0, GROUP_COUNT);
        }
        return out;
    }

    public static void write(EntityPlayer player, int[] colors) {
        // Wrong-length input is dropped silently, matching read's exact-length check.
        if (player == null || colors == null || colors.length != GROUP_COUNT) return;
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted == null) return;

        // An existing DBCAData keeps its other keys; the final put is needed when a new compound
        // is made.
        NBTTagCompound dbca = persisted.func_74764_b(TAG_DBCA_DATA) ? persisted.func_74775_l(TAG_DBCA_DATA) : new NBTTagCompound();
        dbca.func_74783_a(TAG_HAIR_GROUP_COLORS, colors);
        persisted.func_74782_a(TAG_DBCA_DATA, dbca);
    }
}
