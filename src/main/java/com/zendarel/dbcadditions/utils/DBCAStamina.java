/*
 * Stores a player's current stamina as a BigInteger in the "pres" data compound and keeps it
 * consistent with a maximum taken from derived stats. Reads go through DBCABigMirror.read over a
 * string key plus two legacy keys, and seed the string key when it is missing. Writes clamp to
 * zero or more and go through DBCABigMirror.write with SAFE_INT_CAP. syncFromStats carries the
 * current value across changes in the maximum, using the last maximum saved in the data.
 */
package com.zendarel.dbcadditions.utils;

import com.zendarel.dbcadditions.packets.DBUPacketStaminaSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCAStamina {
    /**
     * 2^30 - 1, passed as the last argument to DBCABigMirror.write together with the legacy keys.
     */
    public static final int SAFE_INT_CAP = 1_073_741_823;

    public static final String CURRENT_STAMINA_KEY = "dbca:actionTimeCurrent";
    /**
     * Holds the maximum seen by the previous syncFromStats as a base-10 string, so that growth or
     * shrinkage can be measured.
     */
    private static final String MAX_STAMINA_KEY = "dbca:actionTimeMaximum";

    private DBCAStamina() {
    }

    public static BigInteger getCurStamina(EntityPlayer player) {
        return getCurStamina(player == null ? null : DataUtils.nbt(player, "pres"));
    }

    public static BigInteger getCurStamina(NBTTagCompound nbt) {
        if (nbt == null) {
            return BigInteger.ZERO;
        }

        BigInteger value = DBCABigMirror.read(nbt, CURRENT_STAMINA_KEY, "jrmcStamina", "dbca_jrmcStamina");
        // Reading also writes: when the key is not present as a string tag (NBT type 8), it is
        // filled from the value just read.
        if (!nbt.func_150297_b(CURRENT_STAMINA_KEY, 8)) {
            nbt.func_74778_a(CURRENT_STAMINA_KEY, value.toString(10));
        }
        return value;
    }

    public static BigInteger getMaxStamina(EntityPlayer player) {
        if (player == null) {
            return BigInteger.ZERO;
        }
        return DBCADerivedStats.get(player, DBCADerivedStat.ACTION_TIME_MAX);
    }

    /**
     * Sends only to server-side players (EntityPlayerMP). The packet carries the curStamina
     * argument as given, plus a freshly computed maximum.
     */
    public static void setBig(EntityPlayer player, BigInteger curStamina, boolean sync) {
        if (player == null) {
            return;
        }

        NBTTagCompound nbt = DataUtils.nbt(player, "pres");
        if (nbt == null) {
            return;
        }

        setBig(nbt, curStamina);

        if (sync && player instanceof EntityPlayerMP) {
            BigInteger realMax = getMaxStamina(player);
            sendSync((EntityPlayerMP) player, curStamina, realMax);
        }
    }

    public static void setBig(NBTTagCompound nbt, BigInteger curStamina) {
        if (nbt == null) {
            return;
        }

        // Null and negative values are stored as 0.
        BigInteger cur = curStamina == null ? BigInteger.ZERO : curStamina.max(BigInteger.ZERO);
        mirrorLegacy(nbt, cur);
    }

    private static void mirrorLegacy(NBTTagCompound nbt, BigInteger curStamina) {
        DBCABigMirror.write(nbt, CURRENT_STAMINA_KEY, "jrmcStamina", "dbca_jrmcStamina", curStamina, SAFE_INT_CAP);
    }

    public static void drain(EntityPlayer player, BigInteger amount, boolean sync) {
        if (player == null || amount == null || amount.signum() <= 0) {
            return;
        }

        BigInteger current = getCurStamina(player);
        // Floors at zero, so 100 drained by 150 gives 0.
        BigInteger newSta = current.subtract(amount).max(BigInteger.ZERO);
        setCurStamina(player, newSta, sync);
    }

    public static void restore(EntityPlayer player, BigInteger amount, boolean sync) {
        if (player == null || amount == null || amount.signum() <= 0) {
            return;
        }

        BigInteger current = getCurStamina(player);
        BigInteger max = getMaxStamina(player);
        // Caps at the maximum, so 80 + 50 with a maximum of 100 gives 100. A current value already
        // above the maximum is lowered to it by any restore.
        BigInteger newSta = current.add(amount).min(max);
        setCurStamina(player, newSta, sync);
    }

    public static void setCurStamina(EntityPlayer player, BigInteger value, boolean sync) {
        if (player == null) {
            return;
        }
        setBig(player, value, sync);
    }

    public static boolean isExhausted(EntityPlayer player) {
        return getCurStamina(player).signum() <= 0;
    }

    /**
     * Does nothing while the derived maximum is null, zero or negative.
     */
    public static void syncFromStats(EntityPlayer player, boolean sync) {
        if (player == null) {
            return;
        }

        BigInteger maxSta = getMaxStamina(player);
        if (maxSta == null || maxSta.signum() <= 0) {
            return;
        }

        NBTTagCompound nbt = DataUtils.nbt(player, "pres");
        if (nbt == null) {
            return;
        }

        BigInteger cur = getCurStamina(nbt);
        BigInteger previousMax = readStoredMaximum(nbt);
        BigInteger adjusted = cur;
        // No stored maximum yet, so stamina starts full.
        if (!nbt.func_150297_b(MAX_STAMINA_KEY, 8)) {
            adjusted = maxSta;
        } else if (maxSta.compareTo(previousMax) > 0) {
            // Growth is added: with a previous maximum of 100, a new one of 150 and a current
            // value of 40, the result is 40 + 50 = 90.
            adjusted = cur.add(maxSta.subtract(previousMax)).min(maxSta);
        } else if (maxSta.compareTo(previousMax) < 0) {
            // Shrinking clamps, so 120 with a new maximum of 100 gives 100; a current value
            // already below the maximum is kept.
            adjusted = cur.min(maxSta);
        }

        // A result of zero or less is refilled to the maximum, so an exhausted player is topped up
        // by this call.
        if (adjusted.signum() <= 0) {
            adjusted = maxSta;
        }

        // Saved every call so the next call measures changes from this maximum.
        nbt.func_74778_a(MAX_STAMINA_KEY, maxSta.toString(10));
        // At most one sync goes out: setCurStamina reaches setBig, or a direct packet is sent when
        // the value is unchanged.
        if (!adjusted.equals(cur)) {
            setCurStamina(player, adjusted, sync);
        } else if (sync && player instanceof EntityPlayerMP) {
            sendSync((EntityPlayerMP) player, cur, maxSta);
        }
    }

    /**
     * Missing or non-numeric text gives 0, and negatives are raised to 0.
     */
    private static BigInteger readStoredMaximum(NBTTagCompound nbt) {
        if (nbt == null || !nbt.func_150297_b(MAX_STAMINA_KEY, 8)) {
            return BigInteger.ZERO;
        }

        try {
            return new BigInteger(nbt.func_74779_i(MAX_STAMINA_KEY), 10).max(BigInteger.ZERO);
        } catch (NumberFormatException ignored) {
            return BigInteger.ZERO;
        }
    }

    private static void sendSync(EntityPlayerMP player, BigInteger curStamina, BigInteger maxStamina) {
        DBUPackets.sendToClient(new DBUPacketStaminaSync(curStamina, maxStamina), player);
    }
}
