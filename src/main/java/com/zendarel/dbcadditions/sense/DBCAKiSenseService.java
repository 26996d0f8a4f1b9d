/*
 * Decides whether a player may sense a living target and packs the figures into a
 * DBCAKiSenseResult. evaluate reads the observer's skill level, the target's power and the
 * observer's own detectable power, turns that power into a capacity, then checks in order:
 * validity, skill, range, and capacity for player targets when threshold mode is on. Settings are
 * read on each call, so a reload applies to the next evaluation. Player targets are measured by
 * Max Ki and release; other targets by story-managed life or their health attribute.
 */
package com.zendarel.dbcadditions.sense;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLife;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DBCAHealth;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;

public final class DBCAKiSenseService {
    private DBCAKiSenseService() {}

    public static DBCAKiSenseResult evaluate(EntityPlayer observer, EntityLivingBase target) {
        if (observer == null || target == null || !target.func_70089_S()) {
            return denied(DBCAKiSenseResult.Reason.INVALID_TARGET);
        }
        // Power and capacity are computed before the skill and range checks so that denied results
        // still carry the numbers.
        int skillLevel = getSenseSkillLevel(observer);
        TargetPower targetPower = powerOf(target);
        BigInteger observerPower = detectablePower(observer);
        BigInteger capacity = DBCAKiSenseMath.sensorCapacity(observerPower, skillLevel,
            DBCAKiSenseSettings.getCapacityPerSkillLevel());

        // A skill level of 0 denies with NO_SKILL; that includes the 0 returned when the skill
        // lookup fails.
        if (skillLevel <= 0) {
            return new DBCAKiSenseResult(false, DBCAKiSenseResult.Reason.NO_SKILL,
                targetPower.detectable, targetPower.maxKi, capacity,
                targetPower.currentHealth, targetPower.maxHealth, targetPower.release, skillLevel);
        }
        int range = DBCAKiSenseSettings.getMaximumRange();
        // Compared with range squared, which avoids a square root; with the default range of 35
        // the bound is 1225.
        if (observer.func_70068_e(target) > (double) range * range) {
            return new DBCAKiSenseResult(false, DBCAKiSenseResult.Reason.OUT_OF_RANGE,
                targetPower.detectable, targetPower.maxKi, capacity,
                targetPower.currentHealth, targetPower.maxHealth, targetPower.release, skillLevel);
        }

        // Non-player targets skip the capacity check, so an NPC is never denied with
        // ABOVE_CAPACITY, even in threshold mode.
        boolean npcTarget = !(target instanceof EntityPlayer);
        if (!npcTarget && DBCAKiSenseSettings.isThresholdEnabled()
            && !DBCAKiSenseMath.withinCapacity(targetPower.detectable, capacity)) {
            return new DBCAKiSenseResult(false, DBCAKiSenseResult.Reason.ABOVE_CAPACITY,
                targetPower.detectable, targetPower.maxKi, capacity,
                targetPower.currentHealth, targetPower.maxHealth, targetPower.release, skillLevel);
        }
        return new DBCAKiSenseResult(true, DBCAKiSenseResult.Reason.ALLOWED, targetPower.detectable,
            targetPower.maxKi, capacity, targetPower.currentHealth, targetPower.maxHealth, targetPower.release, skillLevel);
    }

    /**
     * Uses the player's derived Max Ki and current release, so the signature changes with release;
     * e.g. Max Ki 2000 at release 50 reads as 1000.
     */
    public static BigInteger detectablePower(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        BigInteger maxKi = DBCADerivedStats.get(player, DBCADerivedStat.KI_MAX);
        int release = DBCAAttributeContext.fromPlayer(player).release;
        return DBCAKiSenseMath.detectablePower(maxKi, release);
    }

    public static int getSenseSkillLevel(EntityPlayer player) {
        if (player == null) return 0;
        // Any throwable from the skill lookup gives 0, and negative levels are raised to 0.
        try { return Math.max(0, JRMCoreH.SklLvl(6, player)); }
        catch (Throwable ignored) { return 0; }
    }

    /**
     * Player targets use Max Ki scaled by release. Story-managed targets use their story maximum
     * life as both Max Ki and detectable power, or their current life when the maximum is not
     * positive, at release 100. Any other entity uses its maximum health the same way.
     */
    private static TargetPower powerOf(EntityLivingBase target) {
        BigInteger currentHealth = BigInteger.ZERO;
        BigInteger maxHealth = BigInteger.ZERO;
        if (target instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) target;
            BigInteger maxKi = DBCADerivedStats.get(player, DBCADerivedStat.KI_MAX);
            int release = DBCAAttributeContext.fromPlayer(player).release;
            // Without stat data, current and maximum health are both the attribute maximum, so
            // such a player always reads as full health.
            if (StatManager.hasData(player)) {
                currentHealth = DBCAHealth.getCurBody(player);
                maxHealth = DBCAHealth.getMaxBody(player);
            } else {
                currentHealth = exactMaximumLife(target);
                maxHealth = exactMaximumLife(target);
            }
            return new TargetPower(maxKi, DBCAKiSenseMath.detectablePower(maxKi, release), release,
                currentHealth, maxHealth);
        }
        if (DBCAStoryLife.isManaged(target)) {
            currentHealth = DBCAStoryLife.getCurrent(target);
            maxHealth = DBCAStoryLife.getMaximum(target);
            // Example: maximum 0 and current 500 give a detectable power of 500; a maximum of 800
            // gives 800 whatever the current value.
            BigInteger detectable = maxHealth.signum() > 0 ? maxHealth : currentHealth;
            return new TargetPower(detectable, detectable, 100, currentHealth, maxHealth);
        }
        BigInteger fallback = exactMaximumLife(target);
        currentHealth = fallback;
        maxHealth = fallback;
        return new TargetPower(fallback, fallback, 100, currentHealth, maxHealth);
    }

    /**
     * Reads the attribute value and falls back to func_110138_aP() when the attribute is missing
     * or its value is NaN, infinite or negative; it returns zero when that value is invalid too.
     * Fractions are truncated, so 20.9 becomes 20.
     */
    private static BigInteger exactMaximumLife(EntityLivingBase target) {
        try {
            IAttributeInstance attribute = target.func_110148_a(SharedMonsterAttributes.field_111267_a);
            double value = attribute == null ? Double.NaN : attribute.func_111125_b();
            if (Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D) {
                value = target.func_110138_aP();
            }
            if (Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D) {
                return BigInteger.ZERO;
            }
            return BigDecimal.valueOf(value).setScale(0, RoundingMode.DOWN).toBigInteger();
        } catch (Throwable fallbackToFloat) {
            double value = target.func_110138_aP();
            if (Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D) {
                return BigInteger.ZERO;
            }
            return BigDecimal.valueOf(value).setScale(0, RoundingMode.DOWN).toBigInteger();
        }
    }

    /**
     * Used only when the observer or target is unusable; every figure is zero because nothing was
     * measured.
     */
    private static DBCAKiSenseResult denied(DBCAKiSenseResult.Reason reason) {
        return new DBCAKiSenseResult(false, reason, BigInteger.ZERO, BigInteger.ZERO,
            BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, 0, 0);
    }

    /**
     * Fields pass unchanged into DBCAKiSenseResult, whose constructor turns null or negative
     * values into zero.
     */
    private static final class TargetPower {
        final BigInteger maxKi;
        final BigInteger detectable;
        final int release;
        final BigInteger currentHealth;
        final BigInteger maxHealth;

        TargetPower(BigInteger maxKi, BigInteger detectable, int release,
                    BigInteger currentHealth, BigInteger maxHealth) {
            this.maxKi = maxKi;
            this.detectable = detectable;
            this.release = release;
            this.currentHealth = currentHealth;
            this.maxHealth = maxHealth;
        }
    }
}
