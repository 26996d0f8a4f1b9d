/*
 * Keeps a player's current body as an unbounded integer in the "pres" NBT compound, while the
 * maximum is never stored and is derived from stats on every read. Writes go through setBig, which
 * clamps and mirrors the value to legacy JRMC tags and can send the client a current-and-maximum
 * packet. Join and reset routines refill from the derived maximum or a JRMC fallback of at least
 * 1000, and a periodic server routine rescales current body when context and maximum change,
 * keeping the same fraction.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.packets.DBUPacketHealthSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;

import java.math.BigInteger;
import java.security.MessageDigest;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCAHealth {

    // ================= CONSTANTS =================

    /**
     * Cap for the legacy JRMC int mirror of the body value.
     */
    public static final int SAFE_INT_CAP = 1073741823; // 2^30 - 1

    /** Current body display value. Maximum body is derived, never persisted as the source of truth. */
    public static final String CURRENT_BODY_KEY = "dbca:bodyCurrent";

    /**
     * Set for power type 1, race 0 players on join, so the 20-point repair runs at most once per
     * player.
     */
    private static final String HUMAN_JOIN_BODY_REPAIR_KEY = "dbca:humanJoinBody20RepairV1";
    /**
     * Last derived maximum seen by reconcileTransformationBody, kept as a decimal string so values
     * beyond long range survive.
     */
    private static final String LAST_TRANSFORM_MAX_KEY = "dbca:lastTransformBodyMax";
    /**
     * Attribute-context fingerprint at that time; a change here is what triggers rescaling.
     */
    private static final String LAST_TRANSFORM_CONTEXT_KEY = "dbca:lastTransformBodyContext";
    /**
     * reconcileTransformationBody acts only when the tick counter is a multiple of this.
     */
    private static final int TRANSFORM_BODY_RECONCILE_INTERVAL_TICKS = 5;

    private DBCAHealth() {
    }

    // ================= BASIC ACCESS =================

    public static BigInteger getCurBody(EntityPlayer p) {
        return getCurBody(p == null ? null : DataUtils.nbt(p, "pres"));
    }

    /**
     * A missing compound reads as zero. When CURRENT_BODY_KEY is absent or not a string tag (type
     * 8), the value read is written back under it, so this getter can change the NBT.
     */
    public static BigInteger getCurBody(final NBTTagCompound nbt) {
        if (nbt == null) return BigInteger.ZERO;

        final BigInteger v = DBCABigMirror.read(
                nbt, CURRENT_BODY_KEY, "jrmcBdy", "dbca_jrmcBdy");

        if (!nbt.func_150297_b(CURRENT_BODY_KEY, 8)) {
            nbt.func_74778_a(CURRENT_BODY_KEY, v.toString(10));
        }

        return v;
    }

    public static BigInteger getMaxBody(EntityPlayer p) {
        if (p == null) return BigInteger.ZERO;
        return DBCADerivedStats.get(p, DBCADerivedStat.BODY_MAX);
    }

    // ================= BIG MUTATORS (AUTHORITATIVE) =================

    public static void setBig(EntityPlayer p, BigInteger curBody, BigInteger maxBody, boolean sync) {
        if (p == null) return;
        NBTTagCompound nbt = DataUtils.nbt(p, "pres");
        if (nbt == null) return;

        setBig(nbt, curBody, maxBody);

        // The maximum sent is re-derived from stats rather than taken from maxBody, and the
        // current value is sent exactly as given.
        if (sync && p instanceof EntityPlayerMP) {
            BigInteger realMax = getMaxBody(p);
            sendDeltaSync((EntityPlayerMP) p, curBody, realMax);
        }
    }

    public static void setBig(final NBTTagCompound nbt,
                              final BigInteger curBody,
                              final BigInteger maxBody) {

        if (nbt == null) return;

        // Null and negative become zero; there is no upper clamp here, so callers such as heal
        // apply the maximum themselves.
        final BigInteger c = curBody == null ? BigInteger.ZERO : curBody.max(BigInteger.ZERO);

        // Mirror legacy tags for compatibility paths that still read JRMC.
        mirrorLegacy(nbt, c);
    }

    private static void mirrorLegacy(final NBTTagCompound nbt, final BigInteger curBody) {
        // SAFE_INT_CAP bounds the legacy JRMC int copy.
        DBCABigMirror.write(
                nbt, CURRENT_BODY_KEY, "jrmcBdy", "dbca_jrmcBdy",
                curBody, SAFE_INT_CAP);
    }

    // ================= DELTA API =================

    public static void damage(EntityPlayer p, BigInteger dmg, boolean sync) {
        // Null or non-positive damage is ignored; the result floors at zero, e.g. 50 minus 80
        // stores 0.
        if (p == null || dmg == null || dmg.signum() <= 0) return;

        BigInteger cur = getCurBody(p);
        BigInteger next = cur.subtract(dmg).max(BigInteger.ZERO);
        setCurBody(p, next, sync);
    }

    public static void heal(EntityPlayer p, BigInteger amt, boolean sync) {
        if (p == null || amt == null || amt.signum() <= 0) return;

        BigInteger cur = getCurBody(p);
        BigInteger max = getMaxBody(p);
        // 900 plus 300 with a 1000 maximum stores 1000; a current already above the maximum is
        // lowered to it even by a 1-point heal.
        BigInteger next = cur.add(amt).min(max);
        setCurBody(p, next, sync);
    }

    public static void setCurBody(EntityPlayer p, BigInteger v, boolean sync) {
        if (p == null) return;
        setBig(p, v, null, sync);
    }

    /** Derived policy cannot be overridden by health storage. */
    public static void setMaxBody(EntityPlayer p, BigInteger v, boolean sync) {
        // Maximum body is derived every time it is read; there is no stored maximum to set.
    }

    // ================= RESET / JOIN =================

    /**
     * Refills current body to the derived maximum (falling back to a JRMC-computed value or 1000).
     */
    public static void refillBodyAfterReset(EntityPlayer p) {
        // Only acts when there is a world and its field_72995_K flag is false.
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return;
        try {
            // Derived stats are invalidated before the maximum is read; a failure there does not
            // stop the refill.
            DBCADerivedStats.invalidate(p);
        } catch (Throwable ignored) {}

        BigInteger max = getMaxBody(p);

        if (max == null || max.signum() <= 0) {
            try {
                NBTTagCompound nbt = DataUtils.nbt(p, "pres");
                if (nbt == null) return;

                int jrmcPwr = nbt.func_74771_c("jrmcPwrtyp");
                int jrmcRace = nbt.func_74771_c("jrmcRace");
                int jrmcClass = nbt.func_74771_c("jrmcClass");
                int jrmcBdy = nbt.func_74762_e(JRMCoreH.AttrbtNbtI[2]);

                // Fallback when no positive derived maximum exists: JRMC's stat from power type,
                // race, class and the body attribute, floored at 1000 (600 gives 1000, 4500 stays
                // 4500); any failure gives 1000.
                int calc = JRMCoreH.stat(p, 2, jrmcPwr, 2, jrmcBdy, jrmcRace, jrmcClass, 0f);
                max = BigInteger.valueOf(Math.max(1000, calc));
            } catch (Throwable ignored) {
                max = BigInteger.valueOf(1000);
            }
        }

        if (max == null || max.signum() <= 0) {
            max = BigInteger.valueOf(1000);
        }

        setCurBody(p, max, true);

        // Cosmetic health update.
        try { com.zendarel.dbcadditions.combat.DBCACombatService.updateCosmeticHealth(p, max, max); } catch (Throwable ignored) {}
    }

    /**
     * Join normalization does not reset current body every time; it only refills it when it is
     * invalid or when the legacy human body repair applies.
     */
    public static void normalizeBodyPoolOnJoin(EntityPlayer p) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return;

        try {
            NBTTagCompound nbt = DataUtils.nbt(p, "pres");
            if (nbt == null) return;

            int jrmcRace = nbt.func_74771_c("jrmcRace");
            int jrmcPwr  = nbt.func_74771_c("jrmcPwrtyp");

            // Same fallback chain as refillBodyAfterReset, so the maximum used below is always
            // positive.
            BigInteger max = getMaxBody(p);
            if (max == null || max.signum() <= 0) {
                try {
                    int jrmcClass = nbt.func_74771_c("jrmcClass");
                    int jrmcBdy   = nbt.func_74762_e(JRMCoreH.AttrbtNbtI[2]);
                    int calc = JRMCoreH.stat(p, 2, jrmcPwr, 2, jrmcBdy, jrmcRace, jrmcClass, 0f);
                    max = BigInteger.valueOf(Math.max(1000, calc));
                } catch (Throwable ignored) {
                    max = BigInteger.valueOf(1000);
                }
            }

            if (max == null || max.signum() <= 0) {
                max = BigInteger.valueOf(1000);
            }

            try {
                BigInteger cur = getCurBody(p);
                // Null, zero, negative or above-maximum values are refilled; anything from 1 to
                // the maximum is kept.
                boolean invalidCur = (cur == null || cur.signum() <= 0 || cur.compareTo(max) > 0);
                // Second refill case, e.g. a power type 1, race 0 player at exactly 20 of 3500
                // becomes 3500.
                boolean humanLegacyFullBodyDebt = DBCAJoinHealthPolicy.shouldRepairLegacyHumanBody(jrmcPwr, jrmcRace,
                        nbt.func_74767_n(HUMAN_JOIN_BODY_REPAIR_KEY), cur, max);

                if (invalidCur) {
                    setCurBody(p, max, true);
                    com.zendarel.dbcadditions.combat.DBCACombatService.updateCosmeticHealth(p, max, max);
                } else if (humanLegacyFullBodyDebt) {
                    setCurBody(p, max, true);
                    com.zendarel.dbcadditions.combat.DBCACombatService.updateCosmeticHealth(p, max, max);
                }

                // Set whether or not a refill happened, so a later join at exactly 20 is left
                // alone.
                if (jrmcPwr == 1 && jrmcRace == 0) {
                    nbt.func_74757_a(HUMAN_JOIN_BODY_REPAIR_KEY, true);
                }
            } catch (Throwable ignored) {}

        } catch (Throwable t) {
            // Failures outside the inner block, such as reading NBT or deriving the maximum, fall
            // back to a flat 1000.
            try { setCurBody(p, BigInteger.valueOf(1000), true); } catch (Throwable ignored) {}
        }
    }

    public static void syncMaxBodyFromStats(EntityPlayer p, boolean sync) {
        if (p == null) return;
        BigInteger newMax = getMaxBody(p);
        if (newMax == null || newMax.signum() <= 0) return;

        // JRMC's maximum is pushed only with no world or field_72995_K false; the packet carries
        // the stored current unchanged, so nothing is rescaled here.
        if (p.field_70170_p == null || !p.field_70170_p.field_72995_K) {
            try { JRMCoreH.setMaxBody(newMax); } catch (Throwable ignored) {}
        }

        BigInteger cur = getCurBody(p);
        if (sync && (p instanceof EntityPlayerMP)) {
            sendDeltaSync((EntityPlayerMP) p, cur, newMax);
        }
    }

    /**
     * Preserves the player's current fraction when the attribute context changes their maximum.
     */
    public static void reconcileTransformationBody(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (player.field_70173_aa % TRANSFORM_BODY_RECONCILE_INTERVAL_TICKS != 0) return;
        final NBTTagCompound nbt = DataUtils.nbt(player, "pres");
        if (nbt == null) return;

        // A missing stored context defaults to the current one, so it never counts as a context
        // change; type 99 below accepts any numeric tag.
        final long context = DBCAAttributeContext.fromPlayer(player).fingerprint();
        final BigInteger previousMaximum = readPositiveString(nbt, LAST_TRANSFORM_MAX_KEY);
        final boolean previousContextExists = nbt.func_150297_b(LAST_TRANSFORM_CONTEXT_KEY, 99);
        final long previousContext = previousContextExists
                ? nbt.func_74763_f(LAST_TRANSFORM_CONTEXT_KEY)
                : context;
        final BigInteger maximum = getMaxBody(player);
        if (maximum == null || maximum.signum() <= 0) return;

        // Nothing happens unless a stored value is missing or differs from now.
        if (previousMaximum == null || !previousContextExists || previousContext != context ||
                !previousMaximum.equals(maximum)) {
            // First run: scale from the untransformed maximum only when it is positive, differs,
            // and current body does not exceed it; base 1000, maximum 2000, current 500 becomes
            // 1000.
            if (previousMaximum == null) {
                final BigInteger baseMaximum = StatManager.getUntransformedMaxBody(player);
                final BigInteger current = getCurBody(player);
                if (baseMaximum.signum() > 0 && !baseMaximum.equals(maximum) &&
                        current.compareTo(baseMaximum) <= 0) {
                    final BigInteger adjusted = scaleBody(current, baseMaximum, maximum);
                    setCurBody(player, adjusted, true);
                    DBCACombatService.updateCosmeticHealth(player, adjusted, maximum);
                }
            } else if (previousContext != context && !previousMaximum.equals(maximum)) {
                final BigInteger adjusted = scaleBody(getCurBody(player), previousMaximum, maximum);
                setCurBody(player, adjusted, true);
                DBCACombatService.updateCosmeticHealth(player, adjusted, maximum);
            }
            if (!maximum.equals(previousMaximum)) {
                nbt.func_74778_a(LAST_TRANSFORM_MAX_KEY, maximum.toString(10));
            }
            if (!previousContextExists || previousContext != context) {
                nbt.func_74772_a(LAST_TRANSFORM_CONTEXT_KEY, context);
            }
        }
    }

    static BigInteger scaleBody(final BigInteger current,
                                final BigInteger oldMaximum,
                                final BigInteger newMaximum) {
        final BigInteger cur = current == null ? BigInteger.ZERO : current.max(BigInteger.ZERO);
        final BigInteger oldMax = oldMaximum == null ? BigInteger.ZERO : oldMaximum;
        final BigInteger newMax = newMaximum == null ? BigInteger.ZERO : newMaximum;
        if (cur.signum() <= 0 || oldMax.signum() <= 0 || newMax.signum() <= 0) return BigInteger.ZERO;
        // Any non-positive input gives zero and a full old pool maps to the full new maximum;
        // otherwise 333 of 1000 into 1500 gives 499, and 1 of 1000 into 10 gives 0, raised to 1.
        if (cur.compareTo(oldMax) >= 0) return newMax;
        // Floor division, kept at least one point and at most the new maximum.
        return cur.multiply(newMax).divide(oldMax).max(BigInteger.ONE).min(newMax);
    }

    /**
     * Missing, non-string, unparsable and non-positive values all return null, which callers treat
     * as no stored maximum.
     */
    private static BigInteger readPositiveString(final NBTTagCompound nbt, final String key) {
        if (nbt == null || !nbt.func_150297_b(key, 8)) return null;
        try {
            final BigInteger value = new BigInteger(nbt.func_74779_i(key));
            return value.signum() > 0 ? value : null;
        } catch (final RuntimeException ignored) {
            return null;
        }
    }

    // ================= HELPERS =================

    public static float getHealthPercent(EntityPlayer p) {
        BigInteger cur = getCurBody(p);
        BigInteger max = getMaxBody(p);
        if (max.signum() <= 0) return 0f;
        if (cur.signum() <= 0) return 0f;
        if (cur.compareTo(max) >= 0) return 1f;

        try {
            // Truncated basis points: 1234 of 5000 gives 2468, returned as 0.2468; current is
            // below maximum here, so the quotient stays under 10000.
            BigInteger bp = cur.multiply(BigInteger.valueOf(10000)).divide(max);
            return bp.intValue() / 10000.0f;
        } catch (ArithmeticException e) {
            return 0f;
        }
    }

    /**
     * A null player reads as zero current and zero maximum, so it counts as full health and isDead
     * also returns true.
     */
    public static boolean isFullHealth(EntityPlayer p) {
        return getCurBody(p).compareTo(getMaxBody(p)) >= 0;
    }

    public static boolean isDead(EntityPlayer p) {
        return getCurBody(p).signum() <= 0;
    }

    // ================= NETWORK SYNC =================

    private static void sendDeltaSync(EntityPlayerMP p, BigInteger cur, BigInteger max) {
        DBUPackets.sendToClient(new DBUPacketHealthSync(cur, max), p);
    }

    /**
     * SHA-1 over the text "cur,max" with null parts as "0", e.g. 5 and 10 hash "5,10", returned as
     * 40 lowercase hex digits; any failure returns "na".
     */
    public static String checksum(BigInteger cur, BigInteger max) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            String data = (cur == null ? "0" : cur.toString()) + "," + (max == null ? "0" : max.toString());
            md.update(data.getBytes("UTF-8"));
            byte[] out = md.digest();

            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Throwable t) {
            return "na";
        }
    }
}
