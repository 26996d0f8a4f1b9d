/*
 * Bridges big-number stats between the player and NBT. Attribute reads and writes go to
 * DBCAAttributes by index. Battle power is widened from JRMCoreH.bpc. Values are stored as exact
 * decimal strings under a prefixed key, so save and load must be given the same key.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCABigStat {

    /**
     * Attribute indices passed to getAttribute and setAttribute; getAttributes reads indices 0 to
     * 5 in this order.
     */
    public static final int STR = 0;
    public static final int DEX = 1;
    public static final int CON = 2;
    public static final int WIL = 3;
    public static final int MND = 4;
    public static final int SPI = 5;

    private static final String PREFIX = "dbcaddon:big:";

    private DBCABigStat() {
    }

    public static BigInteger getAttribute(EntityPlayer p, int index) {
        return DBCAAttributes.get(p, index);
    }

    public static BigInteger getBattlePower(EntityPlayer p, String form, byte kaioFlag) {
        return BigInteger.valueOf(JRMCoreH.bpc(p, form, kaioFlag));
    }

    public static BigInteger[] getAttributes(EntityPlayer p) {
        BigInteger[] out = new BigInteger[6];
        for (int i = 0; i < 6; i++) out[i] = getAttribute(p, i);
        return out;
    }

    public static void setAttribute(EntityPlayer p, int index, BigInteger v) {
        DBCAAttributes.set(p, index, v);
    }

    public static void save(NBTTagCompound nbt, String key, BigInteger v) {
        nbt.func_74778_a(PREFIX + key, v.toString(10));
    }

    public static BigInteger load(NBTTagCompound nbt, String key, BigInteger fallback) {
        // Tag type 8 is an NBT string; a missing, wrongly typed or unparsable entry falls through
        // to fallback.
        if (nbt.func_150297_b(PREFIX + key, 8)) {
            try {
                return new BigInteger(nbt.func_74779_i(PREFIX + key), 10);
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }
}
