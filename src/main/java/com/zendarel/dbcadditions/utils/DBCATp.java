/*
 * Keeps a player's training points as a non-negative BigInteger and offers long and int views
 * clamped from it. Player reads and writes go through DBCAAttributes, except that a read may use
 * the cached DBCAClientData value. NBT storage writes a decimal string under two keys plus long
 * and int copies; reads try the string keys first, then the numeric ones. Player writes flagged
 * fromServer on an EntityPlayerMP are published through DBCATPSyncManager. Adding a positive
 * amount records it as earned, and a spend is recorded as spent only when it succeeds.
 */
package com.zendarel.dbcadditions.utils;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCATp {

    public static final String TAG_TP_LONG = "DBCAtplong";
    public static final String TAG_TP_BIG = "dbca:tp";
    public static final String TRANSITIONAL_TAG_TP_BIG = "DBCAtpBig";

    private DBCATp() {
    }

    // long is legacy projection. BigInteger is canonical.
    public static long get(EntityPlayer p) {
        // Values above Long.MAX_VALUE come back as Long.MAX_VALUE.
        return asLongClamped(getBig(p));
    }

    public static long get(NBTTagCompound root) {
        return asLongClamped(getBig(root));
    }

    /**
     * A negative value is stored as 0.
     */
    public static void set(EntityPlayer p, long v, boolean fromServer) {
        setBig(p, BigInteger.valueOf(Math.max(0L, v)), fromServer);
    }

    public static void set(NBTTagCompound root, long v) {
        setBig(root, BigInteger.valueOf(Math.max(0L, v)));
    }

    /**
     * Unlike set, the amount isn't clamped, so a negative add reaches addTrainingPoints; the
     * returned total is clamped to long.
     */
    public static long add(EntityPlayer p, long add, boolean fromServer) {
        return asLongClamped(addBig(p, BigInteger.valueOf(add), fromServer));
    }

    public static boolean spend(EntityPlayer p, long cost, boolean fromServer) {
        return spendBig(p, BigInteger.valueOf(Math.max(0L, cost)), fromServer);
    }

    public static void sync(EntityPlayerMP p) {
        if (p != null) {
            DBCATPSyncManager.publish(p);
        }
    }

    public static int asIntClamped(EntityPlayer p) {
        return DBCAAttributes.toLegacyInt(getBig(p));
    }

    public static BigInteger getBig(EntityPlayer p) {
        if (p == null) {
            return BigInteger.ZERO;
        }
        // When field_72995_K is set on the player's world and the cache holds a value, that cached
        // value, floored at zero, is used in place of DBCAAttributes.
        if (p.field_70170_p != null && p.field_70170_p.field_72995_K && DBCAClientData.tpBig != null) {
            return DBCAClientData.tpBig.max(BigInteger.ZERO);
        }
        return DBCAAttributes.getTrainingPoints(p);
    }

    public static BigInteger getBig(NBTTagCompound root) {
        if (root == null) {
            return BigInteger.ZERO;
        }

        // The keys are tried in order; a present but unparsable string falls through to the next
        // key, and a parsed negative becomes 0.
        String[] stringKeys = {
                TAG_TP_BIG,
                TRANSITIONAL_TAG_TP_BIG
        };

        for (String key : stringKeys) {
            if (root.func_150297_b(key, 8)) {
                try {
                    return new BigInteger(root.func_74779_i(key), 10).max(BigInteger.ZERO);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Numeric fallbacks are tried in order, the first present one wins, and zero is returned
        // when no key matches.
        String[] longKeys = {
                TAG_TP_LONG,
                "jrmctpInt",
                "jrmcTpint"
        };

        for (String key : longKeys) {
            if (root.func_150297_b(key, 99)) {
                return BigInteger.valueOf(Math.max(0L, root.func_74763_f(key)));
            }
        }

        return BigInteger.ZERO;
    }

    public static void setBig(EntityPlayer p, BigInteger v, boolean fromServer) {
        if (p == null) {
            return;
        }

        DBCAAttributes.setTrainingPoints(p, nonNegative(v));

        // Only a server-side write to an EntityPlayerMP is published; client-side calls just
        // update local state.
        if (fromServer && p instanceof EntityPlayerMP) {
            sync((EntityPlayerMP) p);
        }
    }

    public static void setBig(NBTTagCompound root, BigInteger v) {
        if (root == null) {
            return;
        }

        BigInteger accepted = nonNegative(v);

        // Both string keys get the same value, so either read path agrees. For example,
        // 5,000,000,000 is kept exactly in the strings and the long, while the int keys get
        // whatever toLegacyInt yields.
        root.func_74778_a(TAG_TP_BIG, accepted.toString(10));
        root.func_74778_a(TRANSITIONAL_TAG_TP_BIG, accepted.toString(10));

        long projectedLong = asLongClamped(accepted);
        root.func_74772_a(TAG_TP_LONG, projectedLong);

        // Legacy JRMC integer projection.
        int projectedInt = DBCAAttributes.toLegacyInt(accepted);

        root.func_74768_a("jrmctpInt", projectedInt);
        root.func_74768_a("jrmcTpint", projectedInt);
    }

    public static BigInteger addBig(EntityPlayer p, BigInteger add, boolean fromServer) {
        if (p == null) {
            return BigInteger.ZERO;
        }

        BigInteger safeAdd = add == null ? BigInteger.ZERO : add;
        // Only positive amounts count as earned, although addTrainingPoints also receives zero or
        // negative amounts.
        if (safeAdd.signum() > 0) {
            DBCAAttributes.addTrainingPointsEarned(p, safeAdd);
        }

        BigInteger result = DBCAAttributes.addTrainingPoints(p, safeAdd);

        if (fromServer && p instanceof EntityPlayerMP) {
            sync((EntityPlayerMP) p);
        }

        return result;
    }

    public static boolean spendBig(EntityPlayer p, BigInteger cost, boolean fromServer) {
        if (p == null) {
            return false;
        }

        BigInteger acceptedCost = nonNegative(cost);
        boolean spent = DBCAAttributes.trySpendTrainingPoints(p, acceptedCost);

        // The spent total and the sync happen only when the deduction succeeded, so a failed spend
        // leaves no trace.
        if (spent) {
            DBCAAttributes.addTrainingPointsSpent(p, acceptedCost);
            if (fromServer && p instanceof EntityPlayerMP) {
                sync((EntityPlayerMP) p);
            }
        }

        return spent;
    }

    public static boolean hasEnough(EntityPlayer p, BigInteger cost) {
        if (p == null) {
            return false;
        }
        // A null or negative cost compares as zero.
        return getBig(p).compareTo(nonNegative(cost)) >= 0;
    }

    private static BigInteger nonNegative(BigInteger v) {
        return v == null || v.signum() < 0 ? BigInteger.ZERO : v;
    }

    private static long asLongClamped(BigInteger v) {
        BigInteger accepted = nonNegative(v);
        // A value past Long.MAX_VALUE saturates instead of wrapping, since longValue would keep
        // only the low 64 bits.
        if (accepted.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
            return Long.MAX_VALUE;
        }
        return accepted.longValue();
    }
}
