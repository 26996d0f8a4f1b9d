/*
 * Applies regeneration, costs and restores to the big body, ki and stamina pools kept by
 * DBCAHealth, DBCAKi and DBCAStamina. serverTickBig reads all three current and maximum values and
 * derives one regen fraction from the jrmcPwrtyp and jrmcRace bytes. It then raises each stat that
 * is still below its maximum. Every write goes through writeBody, writeEnergy or writeStamina,
 * which floor at zero, and only the body writer also refreshes the cosmetic health. The public
 * cost, drain, check and restore helpers read through the same curEnergy and curStamina accessors.
 */
package com.zendarel.dbcadditions.jrmcore.mirror;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.combat.DBCACombatService;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public class JRMCoreComTickHMirror {
    private static final BigInteger BI_ZERO = BigInteger.ZERO;

    public static void serverTickBig(EntityPlayer p) {
        if (p == null || p.field_70170_p == null || p.field_70170_p.field_72995_K) return;

        BigInteger body    = curBody(p);
        BigInteger bodyMax = DBCAHealth.getMaxBody(p);
        BigInteger ener    = curEnergy(p);
        BigInteger enerMax = DBCAKi.getMaxKi(p);
        BigInteger stam    = curStamina(p);
        BigInteger stamMax = DBCAStamina.getMaxStamina(p);

        byte powerType = JRMCoreH.getByte(p, "jrmcPwrtyp");
        byte race      = JRMCoreH.getByte(p, "jrmcRace");

        float raceRegenMult = getRaceRegenMultiplier(race);

        // Each stat gains max times (rate - 1), truncated, then is clamped to its max. Power type
        // 1 with race 3 gives rate 1.0002, so a bodyMax of 1,000,000 gains 200; at that fraction
        // any max below 5,000 truncates to no gain.
        if (body.compareTo(bodyMax) < 0) {
            BigDecimal regenRate         = regenRateBD(powerType, raceRegenMult);
            BigInteger regenAmount       = new BigDecimal(bodyMax).multiply(regenRate.subtract(BigDecimal.ONE)).toBigInteger();
            BigInteger newBody           = body.add(regenAmount).min(bodyMax);
            writeBody(p, newBody);
        }

        if (ener.compareTo(enerMax) < 0) {
            BigDecimal regenRate         = regenRateBD(powerType, raceRegenMult);
            BigInteger regenAmount       = new BigDecimal(enerMax).multiply(regenRate.subtract(BigDecimal.ONE)).toBigInteger();
            BigInteger newEnergy         = ener.add(regenAmount).min(enerMax);
            writeEnergy(p, newEnergy);
        }

        if (stam.compareTo(stamMax) < 0) {
            BigDecimal regenRate         = regenRateBD(powerType, raceRegenMult);
            BigInteger regenAmount       = new BigDecimal(stamMax).multiply(regenRate.subtract(BigDecimal.ONE)).toBigInteger();
            BigInteger newStamina        = stam.add(regenAmount).min(stamMax);
            writeStamina(p, newStamina);
        }
    }

    private static void writeBody(EntityPlayer p, BigInteger v) {
        if (p == null) return;
        // A null or negative input is stored as zero.
        BigInteger val = v != null ? v.max(BI_ZERO) : BI_ZERO;
        DBCAHealth.setCurBody(p, val, true);
        // Any failure in the cosmetic health update is swallowed, so the body value written just
        // above stays in place and the caller continues.
        try {
            DBCACombatService.updateCosmeticHealth(p, val, DBCAHealth.getMaxBody(p));
        } catch (Throwable ignored) {}
    }

    private static void writeEnergy(EntityPlayer p, BigInteger v) {
        if (p == null) return;
        BigInteger val = v != null ? v.max(BI_ZERO) : BI_ZERO;
        DBCAKi.setCurKi(p, val, true);
    }

    private static void writeStamina(EntityPlayer p, BigInteger v) {
        if (p == null) return;
        BigInteger val = v != null ? v.max(BI_ZERO) : BI_ZERO;
        DBCAStamina.setCurStamina(p, val, true);
    }

    /**
     * A null player gives zero; otherwise the DBCA value is returned as given.
     */
    private static BigInteger curBody(EntityPlayer p) {
        return p == null ? BI_ZERO : DBCAHealth.getCurBody(p);
    }

    private static BigInteger curEnergy(EntityPlayer p) {
        return p == null ? BI_ZERO : DBCAKi.getCurKi(p);
    }

    private static BigInteger curStamina(EntityPlayer p) {
        return p == null ? BI_ZERO : DBCAStamina.getCurStamina(p);
    }

    // Returns a per-tick multiplier of the form 1 + fraction of the max stat.
    private static BigDecimal regenRateBD(int powerType, float race) {
        // Power types 1 and 2 use 0.01 and all others 0.02. Multiplied by the race multiplier and
        // 0.01 this gives the added fraction, for example 0.02 × 3.0 × 0.01 = 0.0006 for power
        // type 0 and race 5.
        double f = (powerType == 1 || powerType == 2) ? 0.01 : 0.02;
        BigDecimal rate = BigDecimal.valueOf(f)
                .multiply(BigDecimal.valueOf(race))
                .multiply(BigDecimal.valueOf(0.01));
        return BigDecimal.ONE.add(rate);
    }

    private static BigInteger addBD(BigInteger base, double amount) {
        return base.add(BigDecimal.valueOf(amount).toBigInteger()).max(BI_ZERO);
    }

    private static BigInteger subtractFrac(BigInteger base, BigInteger max, double frac) {
        BigDecimal sub = new BigDecimal(max).multiply(BigDecimal.valueOf(frac));
        return base.subtract(sub.toBigInteger()).max(BI_ZERO);
    }

    /**
     * Race bytes 0 to 5 map to fixed multipliers; any other value, negatives included, falls back
     * to 1.0.
     */
    private static float getRaceRegenMultiplier(byte race) {
        switch (race) {
            case 0: return 1.0f;
            case 1: return 1.5f;
            case 2: return 1.25f;
            case 3: return 2.0f;
            case 4: return 0.5f;
            case 5: return 3.0f;
            default: return 1.0f;
        }
    }

    /**
     * A zero, negative or null cost does nothing, and the result is floored at zero, so 100 ki
     * paying 150 ends at 0.
     */
    public static void applyTransformationCostBig(EntityPlayer player, BigInteger cost) {
        if (player == null || cost == null || cost.signum() <= 0) return;
        BigInteger curEnergy = curEnergy(player);
        BigInteger newEnergy = curEnergy.subtract(cost).max(BI_ZERO);
        writeEnergy(player, newEnergy);
    }

    /**
     * drainFraction is a share of max ki, truncated: max 1,000,000 at 0.015 drains 15,000. A
     * negative fraction clamps the drain to zero, so it never adds ki.
     */
    public static void applyKaiokenDrainBig(EntityPlayer player, double drainFraction) {
        if (player == null) return;
        BigInteger maxEnergy = DBCAKi.getMaxKi(player);
        BigInteger drainAmount = new BigDecimal(maxEnergy).multiply(BigDecimal.valueOf(drainFraction)).toBigInteger().max(BI_ZERO);
        BigInteger curEnergy = curEnergy(player);
        BigInteger newEnergy = curEnergy.subtract(drainAmount).max(BI_ZERO);
        writeEnergy(player, newEnergy);
    }

    /**
     * The check is inclusive, so a current value equal to the cost counts as enough; a null cost
     * returns false.
     */
    public static boolean hasEnoughEnergyBig(EntityPlayer player, BigInteger cost) {
        if (player == null || cost == null) return false;
        BigInteger curEnergy = curEnergy(player);
        return curEnergy.compareTo(cost) >= 0;
    }

    public static boolean hasEnoughStaminaBig(EntityPlayer player, BigInteger cost) {
        if (player == null || cost == null) return false;
        BigInteger curStamina = curStamina(player);
        return curStamina.compareTo(cost) >= 0;
    }

    public static void drainStaminaBig(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null || amount.signum() <= 0) return;
        BigInteger curStamina = curStamina(player);
        BigInteger newStamina = curStamina.subtract(amount).max(BI_ZERO);
        writeStamina(player, newStamina);
    }

    /**
     * The sum is capped at max ki, so a current value already above max drops to max: 120 with max
     * 100, plus 5, becomes 100.
     */
    public static void restoreEnergyBig(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null || amount.signum() <= 0) return;
        BigInteger curEnergy = curEnergy(player);
        BigInteger maxEnergy = DBCAKi.getMaxKi(player);
        BigInteger newEnergy = curEnergy.add(amount).min(maxEnergy);
        writeEnergy(player, newEnergy);
    }

    /**
     * Uses the same cap as restoreEnergyBig, against max stamina.
     */
    public static void restoreStaminaBig(EntityPlayer player, BigInteger amount) {
        if (player == null || amount == null || amount.signum() <= 0) return;
        BigInteger curStamina = curStamina(player);
        BigInteger maxStamina = DBCAStamina.getMaxStamina(player);
        BigInteger newStamina = curStamina.add(amount).min(maxStamina);
        writeStamina(player, newStamina);
    }
}
