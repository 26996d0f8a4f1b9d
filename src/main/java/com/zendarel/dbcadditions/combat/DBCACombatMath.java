/*
 * Computes damage after defense with BigInteger so large values cannot overflow. apply picks the
 * stronger of two attack values and runs the defense curve at level zero with ratio one. subtract
 * and remainingBody take damage off a pool without going below zero or a given floor. Null and
 * negative inputs count as zero throughout.
 */
package com.zendarel.dbcadditions.combat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public final class DBCACombatMath
{
    private static final BigInteger HUNDRED = BigInteger.valueOf(100L);

    private DBCACombatMath() {}

    public static BigInteger apply(BigInteger requested, BigInteger trueAttack,
                                   BigInteger defense, int penetrationPercent)
    {
        BigInteger safeRequested = safe(requested);
        BigInteger safeAttack = safe(trueAttack);
        // Defense is checked against the larger of the requested amount and the true attack.
        BigInteger effectiveIncoming = safeRequested.max(safeAttack);
        return applyJrmDefense(effectiveIncoming, defense, penetrationPercent, 0, BigDecimal.ONE);
    }

    /**
     * Defense curve computed with BigInteger. The constitution contribution is passed in as a
     * ratio that divides the final damage.
     */
    public static BigInteger applyJrmDefense(BigInteger attackDamage, BigInteger defenseValue,
                                             int defensePenetrationPercent, int defenseLevel,
                                             BigDecimal constitutionRatio)
    {
        BigInteger attack = safe(attackDamage);
        if (attack.signum() <= 0)
        {
            return BigInteger.ZERO;
        }

        BigInteger defense = safe(defenseValue);
        int penetrationPercent = Math.max(0, Math.min(100, defensePenetrationPercent));
        int level = Math.max(0, defenseLevel);
        // Worked case: attack 1000, defense 600 and penetration 25 lose 150 defense, leaving 1000
        // - 450 = 550 before level and constitution.
        BigInteger lostDefense = defense.multiply(BigInteger.valueOf(penetrationPercent)).divide(HUNDRED);
        BigInteger damageAfterReduction = attack.subtract(defense.subtract(lostDefense));
        // Each defense level removes three percent. From 34 levels on, the factor is clamped to
        // zero, multiplyDown then gives zero, and the floor below lifts that to one.
        BigDecimal levelReduction = BigDecimal.ONE.subtract(new BigDecimal("0.03")
            .multiply(BigDecimal.valueOf(level)));
        if (levelReduction.signum() < 0)
        {
            levelReduction = BigDecimal.ZERO;
        }
        BigInteger afterLevel = multiplyDown(damageAfterReduction, levelReduction);
        // Defense above the attack makes the difference negative, which multiplyDown turns into
        // zero; this floor keeps at least one point of damage.
        if (afterLevel.compareTo(BigInteger.ONE) < 0)
        {
            afterLevel = BigInteger.ONE;
        }

        // Penetration also guarantees a share of the raw attack: 1000 at 25 percent keeps at least
        // 250, so the 550 above stands. Division by one hundred always terminates, so no scale is
        // needed.
        BigInteger minimumFromPenetration = new BigDecimal(attack)
            .multiply(BigDecimal.valueOf(penetrationPercent))
            .divide(new BigDecimal(HUNDRED))
            .multiply(levelReduction)
            .setScale(0, RoundingMode.DOWN)
            .toBigIntegerExact();
        BigInteger afterPenetration = afterLevel.max(minimumFromPenetration);

        BigDecimal ratio = constitutionRatio == null || constitutionRatio.signum() <= 0
            ? BigDecimal.ONE : constitutionRatio;
        // The constitution ratio divides the result, truncated. A null or non-positive ratio
        // counts as one, and 550 with ratio 2 gives 275.
        return new BigDecimal(afterPenetration).divide(ratio, 0, RoundingMode.DOWN)
            .toBigIntegerExact().max(BigInteger.ZERO);
    }

    public static BigInteger subtract(BigInteger current, BigInteger damage)
    {
        BigInteger remaining = safe(current).subtract(safe(damage));
        return remaining.max(BigInteger.ZERO);
    }

    public static BigInteger remainingBody(BigInteger current, BigInteger damage,
                                           BigInteger knockoutStaminaLossFloor)
    {
        BigInteger body = safe(current);
        BigInteger remaining = subtract(body, damage);
        BigInteger allowedStaminaLoss = safe(knockoutStaminaLossFloor);
        if (allowedStaminaLoss.signum() > 0) {
            // A positive floor bounds the result even when current is below it: current 50, damage
            // 10 and floor 100 return 100.
            return remaining.max(allowedStaminaLoss);
        }
        return remaining.max(BigInteger.ZERO);
    }

    private static BigInteger multiplyDown(BigInteger value, BigDecimal multiplier)
    {
        if (value == null || value.signum() <= 0 || multiplier == null || multiplier.signum() <= 0) {
            return BigInteger.ZERO;
        }
        return new BigDecimal(value).multiply(multiplier)
            .setScale(0, RoundingMode.DOWN).toBigIntegerExact();
    }

    private static BigInteger safe(BigInteger value)
    {
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }
}
