/*
 * Supplies the BigInteger and BigDecimal arithmetic behind the stats screen. It turns null or
 * negative inputs into zero, builds a base stat from JRMCoreH stat increases through StatManager,
 * and scales stats by release and weight. It also derives skill output, a speed multiplier, a form
 * ratio, a reduction percentage and a level from a stat sum. The methods are independent of one
 * another, except that skillOutputBig and reductionPct round through roundBI. Every division runs
 * at DIV_SCALE places with HALF_UP rounding.
 */
package com.zendarel.dbcadditions.utils;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.stats.StatManager;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.player.EntityPlayer;

/**
 * BigInteger/BigDecimal math used by the stats screen.
 */
public final class DBCAStatsScreenMath {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);
    /**
     * A fixed scale lets divisions such as 1/3 terminate instead of throwing ArithmeticException.
     */
    private static final int DIV_SCALE = 12;

    private DBCAStatsScreenMath() {
    }

    /**
     * Any Throwable from the increase lookup or the computation yields zero, so the screen shows 0
     * instead of failing.
     */
    public static BigInteger statBig(EntityPlayer player, int attributeId, int powerType, int statIndex, BigInteger attribute, int raceId, int classId, float boost) {
        if (attribute == null || attribute.signum() < 0) {
            attribute = BigInteger.ZERO;
        }
        try {
            float[] stats = JRMCoreH.getStatIncreases(powerType, raceId, classId);
            return StatManager.computeBaseStat(attributeId, powerType, statIndex, attribute, raceId, classId, stats, player, boost);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }

    /**
     * A null statB counts as zero and a negative release counts as 0, so the result is never
     * driven negative by release.
     */
    public static BigDecimal curAtr(BigInteger statB, int release, float weightPercent) {
        BigDecimal bd = new BigDecimal(statB == null ? BigInteger.ZERO : statB);
        // Computes statB * 0.01 * release / 100 * weightPercent; statB 1000 and release 50 give 5
        // before weightPercent is applied.
        return bd.multiply(BigDecimal.valueOf(0.01D))
                .multiply(BigDecimal.valueOf(Math.max(0, release)))
                .divide(HUNDRED, DIV_SCALE, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(weightPercent));
    }

    /**
     * Zero is returned for a non-positive level or stat, and a negative gain becomes 0; statB 200,
     * level 3, mult 1.5 and gain 10 give 200*3*1.5*10/100 = 90.
     */
    public static BigInteger skillOutputBig(int level, double mult, BigInteger statB, int gain) {
        if (level <= 0 || statB == null || statB.signum() <= 0) {
            return BigInteger.ZERO;
        }
        BigDecimal val = new BigDecimal(statB)
                .multiply(BigDecimal.valueOf(level))
                .multiply(BigDecimal.valueOf(mult))
                .multiply(BigDecimal.valueOf(Math.max(0, gain)))
                .divide(HUNDRED, DIV_SCALE, RoundingMode.HALF_UP);
        return roundBI(val);
    }

    public static BigDecimal spdFrmPrc(BigInteger spdOut, int razaForm, float extraJrmc, boolean isNamec, boolean noLimit, int stage, int formF, float elatio) {
        BigInteger spdB = spdOut != null && spdOut.signum() >= 0 ? spdOut : BigInteger.ZERO;
        // The limit is floored at 1 so the division below can't divide by zero, and that division
        // truncates toward zero.
        BigInteger lim = BigInteger.valueOf(Math.max(1, JRMCoreH.checkLimit()));
        BigDecimal pw = new BigDecimal(spdB.divide(lim));
        BigDecimal o = BigDecimal.valueOf(0.075D * razaForm)
                .add(pw)
                .add(BigDecimal.valueOf(stage * 0.02D))
                .add(BigDecimal.valueOf(formF * 0.1D))
                .add(BigDecimal.valueOf(0.5D));
        // For example, razaForm 2 with pw, stage and formF all 0 gives o = 0.15+0.5 = 0.65;
        // extraJrmc 100 and a non-Namec player then give 0.5+0.65 = 1.15 before elatio.
        double namec = 0.5D + (isNamec ? 0.5D : 0.0D);
        BigDecimal jrmcMul = BigDecimal.valueOf(namec).add(o.multiply(BigDecimal.valueOf(extraJrmc * 0.01D)));
        return jrmcMul.multiply(BigDecimal.valueOf(elatio));
    }

    /**
     * A missing minP gives 1, and a missing or smaller maxP falls back to minP, so the ratio is at
     * least 1; maxP 300 over minP 200 gives 1.5.
     */
    public static BigDecimal formRatio(BigInteger maxP, BigInteger minP) {
        if (minP == null || minP.signum() <= 0) {
            return BigDecimal.ONE;
        }
        BigInteger eff = maxP == null || maxP.signum() <= 0 ? minP : maxP;
        if (eff.compareTo(minP) < 0) {
            eff = minP;
        }
        return new BigDecimal(eff).divide(new BigDecimal(minP), DIV_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Computes (1 - 1/spdPrc)*100 rounded, so 1.25 gives 20; values under 1 give a negative
     * percent, and 0.5 gives -100.
     */
    public static int reductionPct(BigDecimal spdPrc) {
        if (spdPrc == null || spdPrc.signum() <= 0 || spdPrc.compareTo(BigDecimal.ONE) == 0) {
            return 0;
        }
        BigDecimal invJB = BigDecimal.ONE.divide(spdPrc, DIV_SCALE, RoundingMode.HALF_UP);
        BigDecimal pct = BigDecimal.ONE.subtract(invJB).multiply(HUNDRED);
        return roundBI(pct).intValue();
    }

    public static BigInteger roundBI(BigDecimal v) {
        if (v == null) {
            return BigInteger.ZERO;
        }
        // HALF_UP rounds 2.5 to 3 and -2.5 to -3.
        return v.setScale(0, RoundingMode.HALF_UP).toBigInteger();
    }

    public static BigInteger levelFromSum(BigInteger sum) {
        if (sum == null || sum.signum() <= 0) {
            return BigInteger.ZERO;
        }
        // Integer division truncates, so a sum of 100 gives 20-11 = 9, and any sum below 60 is
        // clamped to level 0.
        BigInteger lvl = sum.divide(BigInteger.valueOf(5L)).subtract(BigInteger.valueOf(11L));
        return lvl.signum() < 0 ? BigInteger.ZERO : lvl;
    }
}
