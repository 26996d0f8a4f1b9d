package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.packets.DBUPacketKiSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Big-int Ki access layer. Current Ki is stored under the dbca:kiCurrent string
 * key and mirrored to the legacy jrmcEnrgy/dbca_jrmcEnrgy keys with
 * SAFE_INT_CAP as the legacy cap. Max Ki comes from DBCADerivedStats; this only
 * tracks current Ki.
 */
public final class DBCAKi {

    /**
     * The cap is 1,073,741,823.
     */
    public static final int SAFE_INT_CAP = Integer.MAX_VALUE / 2;
    public static final String CURRENT_KI_KEY = "dbca:kiCurrent";

    private DBCAKi() {
    }

    /** Read current Ki as BigInteger. Missing -> 0. */
    public static BigInteger getCurKi(EntityPlayer player) {
        // A null player yields a null compound, so the result is zero.
        return getCurKi(player == null ? null : DataUtils.nbt(player, "pres"));
    }

    public static BigInteger getCurKi(NBTTagCompound nbt) {
        if (nbt == null) return BigInteger.ZERO;
        BigInteger value = DBCABigMirror.read(nbt, CURRENT_KI_KEY, "jrmcEnrgy", "dbca_jrmcEnrgy");
        // Tag type 8 is an NBT string. If the big key is missing, the value read is written back
        // under it, so reading also has a write side effect.
        if (!nbt.func_150297_b(CURRENT_KI_KEY, 8)) {
            nbt.func_74778_a(CURRENT_KI_KEY, value.toString(10));
        }
        return value;
    }

    /** Read max Ki from the derived stats. */
    public static BigInteger getMaxKi(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        return DBCADerivedStats.get(player, DBCADerivedStat.KI_MAX);
    }

    /** Set current Ki (negative values are stored as 0). */
    public static void setBig(EntityPlayer player, BigInteger curKi, boolean sync) {
        if (player == null) return;
        NBTTagCompound nbt = DataUtils.nbt(player, "pres");
        if (nbt == null) return;
        setBig(nbt, curKi);
        if (sync && player instanceof EntityPlayerMP) {
            // Max Ki is read again from the derived stats on every sync.
            BigInteger realMax = getMaxKi(player);
            sendSync((EntityPlayerMP) player, curKi, realMax);
        }
    }

    public static void setBig(NBTTagCompound nbt, BigInteger curKi) {
        if (nbt == null) return;
        // A null value is stored as zero, and negative values are clamped to zero.
        BigInteger cur = curKi == null ? BigInteger.ZERO : curKi.max(BigInteger.ZERO);
        mirrorLegacy(nbt, cur);
    }

    private static void mirrorLegacy(NBTTagCompound nbt, BigInteger curKi) {
        DBCABigMirror.write(nbt, CURRENT_KI_KEY, "jrmcEnrgy", "dbca_jrmcEnrgy", curKi, SAFE_INT_CAP);
    }

    /** Subtract amount from current Ki, clamped to 0. */
    public static void drain(EntityPlayer player, BigInteger amount, boolean sync) {
        // Null or non-positive amounts are ignored, so a drain never raises Ki.
        if (player == null || amount == null || amount.signum() <= 0) return;
        BigInteger current = getCurKi(player);
        BigInteger newKi = current.subtract(amount).max(BigInteger.ZERO);
        setCurKi(player, newKi, sync);
    }

    /** Add amount to current Ki, clamped to max. */
    public static void restore(EntityPlayer player, BigInteger amount, boolean sync) {
        if (player == null || amount == null || amount.signum() <= 0) return;
        BigInteger current = getCurKi(player);
        BigInteger max = getMaxKi(player);
        // If current Ki is already above max, a restore lowers it to max.
        BigInteger newKi = current.add(amount).min(max);
        setCurKi(player, newKi, sync);
    }

    /** Low-level BigInteger setter - no clamping to max; caller is responsible. */
    public static void setCurKi(EntityPlayer player, BigInteger value, boolean sync) {
        if (player == null) return;
        setBig(player, value, sync);
    }

    // -- empty drain ---------------------------------------------------------

    /** Returns true if Ki is at zero. */
    public static boolean isEmpty(EntityPlayer player) {
        // Negative values also count as empty.
        return getCurKi(player).signum() <= 0;
    }

    // -- stats sync ----------------------------------------------------------

    /** Fills current Ki to max when it is empty, otherwise resends current and max Ki. */
    public static void syncFromStats(EntityPlayer player, boolean sync) {
        if (player == null) return;
        BigInteger maxKi = getMaxKi(player);
        // With no positive max, nothing is written and no packet is sent.
        if (maxKi == null || maxKi.signum() <= 0) return;

        BigInteger cur = getCurKi(player);
        // Refilling goes through setCurKi, so the sync flag is still honoured.
        if (cur.signum() <= 0) {
            setCurKi(player, maxKi, sync);
        } else if (sync && player instanceof EntityPlayerMP) {
            sendSync((EntityPlayerMP) player, cur, maxKi);
        }
    }

    // -- max-Ki write --------------------------------------------------------

    /**
     * Writes the player's derived max Ki to JRMCore (outside the client world),
     * then syncs current Ki via {@link #syncFromStats}.
     */
    public static void syncMaxKiFromStats(EntityPlayer player, boolean sync) {
        if (player == null) return;
        BigInteger maxKi = getMaxKi(player);
        if (maxKi == null || maxKi.signum() <= 0) return;

        // A null world counts as the server side. The client world never calls setMaxEnergy.
        if (player.field_70170_p == null || !player.field_70170_p.field_72995_K) {
            // Any Throwable is swallowed so that current Ki still syncs below.
            try {
                JRMCoreH.setMaxEnergy(maxKi);
            } catch (Throwable ignored) {
                // failures here leave JRMCore's max Ki unchanged
            }
        }
        syncFromStats(player, sync);
    }

    // -- packet ---------------------------------------------------------------

    private static void sendSync(EntityPlayerMP player, BigInteger curKi, BigInteger maxKi) {
        DBUPackets.sendToClient(new DBUPacketKiSync(curKi, maxKi), player);
    }
}
