/*
 * Simulates how one incoming hit is defended. resolve clamps every BigInteger input to zero or
 * above, computes Ki Protection and its ki cost when asked to, computes the stamina cost of an
 * active block, and packs the outcome into an immutable Result. Protection is only computed when
 * the power type is ki and protection is attempted. Each cost is reported as zero when the current
 * pool cannot cover it. externalCosts builds a Result with no defense for costs worked out
 * elsewhere.
 */
package com.zendarel.dbcadditions.combat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Pure defense simulation: computes effective defense, Ki Protection and the stamina/ki costs.
 */
public final class DBCACombatDefenseMath
{
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    /**
     * Scales protection per percent point: baseKi 10000 at 50 percent and full release gives 10000
     * * 50 * 0.005 = 2500.
     */
    private static final BigDecimal KI_PROTECTION_RATE = new BigDecimal("0.005");
    /**
     * Active blocking costs five hundredths of base defense, truncated: base 1000 costs 50
     * stamina, and base 19 costs 0.
     */
    private static final BigDecimal STAMINA_RATE = new BigDecimal("0.05");

    public static final class Result
    {
        public final BigInteger effectiveDefense;
        public final BigInteger kiProtection;
        public final BigInteger staminaCost;
        public final BigInteger kiCost;
        public final boolean activelyBlocked;
        public final boolean protectionPaid;

        public static Result externalCosts(BigInteger stamina, BigInteger ki)
        {
            BigInteger safeStamina = nonNegative(stamina);
            BigInteger safeKi = nonNegative(ki);
            // protectionPaid is true here whenever the ki cost is positive, because no ki pool is
            // checked against it.
            return new Result(BigInteger.ZERO, BigInteger.ZERO,
                safeStamina, safeKi, false, safeKi.signum() > 0);
        }

        private Result(BigInteger effectiveDefense, BigInteger kiProtection,
                       BigInteger staminaCost, BigInteger kiCost,
                       boolean activelyBlocked, boolean protectionPaid)
        {
            this.effectiveDefense = effectiveDefense;
            this.kiProtection = kiProtection;
            this.staminaCost = staminaCost;
            this.kiCost = kiCost;
            this.activelyBlocked = activelyBlocked;
            this.protectionPaid = protectionPaid;
        }
    }

    private DBCACombatDefenseMath() {}

    public static Result resolve(BigInteger baseDefense, BigInteger baseKi, BigInteger incomingDamage,
                                 BigInteger currentStamina, BigInteger currentKi, int releasePercent,
                                 boolean kiPowerType, boolean attemptKiProtection, int kiProtectionPercent,
                                 boolean activeDefense, int idleDefensePercent,
                                 BigDecimal kiDefenseMultiplier, BigDecimal kiCostMultiplier)
    {
        BigInteger base = nonNegative(baseDefense);
        BigInteger incoming = nonNegative(incomingDamage);
        BigInteger stamina = nonNegative(currentStamina);
        BigInteger ki = nonNegative(currentKi);

        BigInteger kiProtection = BigInteger.ZERO;
        BigInteger kiCost = BigInteger.ZERO;
        boolean protectionAttempted = kiPowerType && attemptKiProtection;
        if (protectionAttempted)
        {
            // A negative release counts as zero, and 75 percent becomes 0.75, truncated at 32
            // decimal places.
            BigDecimal releaseRatio = BigDecimal.valueOf(Math.max(0, releasePercent))
                .divide(HUNDRED, 32, RoundingMode.DOWN);
            BigInteger maximumProtection = new BigDecimal(nonNegative(baseKi))
                .multiply(BigDecimal.valueOf(Math.max(0, kiProtectionPercent)))
                .multiply(KI_PROTECTION_RATE)
                .multiply(releaseRatio)
                .setScale(0, RoundingMode.DOWN)
                .toBigIntegerExact();
            // An attempt always yields at least one point before the multiplier, but a null, zero
            // or negative kiDefenseMultiplier still turns it into zero through multiplyDown.
            if (maximumProtection.compareTo(BigInteger.ONE) < 0)
            {
                maximumProtection = BigInteger.ONE;
            }
            kiProtection = multiplyDown(maximumProtection, nonNegativeMultiplier(kiDefenseMultiplier));

            // The base cost is the damage divided by three and then by its decimal digit count, so
            // it grows slower than the damage: 1200 gives 1200 / 3 / 4 = 100. Zero damage lands on
            // the floor of one.
            int incomingDigits = Math.max(1, incoming.toString(10).length());
            BigInteger chipCost = incoming.divide(BigInteger.valueOf(3L))
                .divide(BigInteger.valueOf(incomingDigits));
            if (chipCost.compareTo(BigInteger.ONE) < 0)
            {
                chipCost = BigInteger.ONE;
            }
            // The chip cost is scaled by the protection percent and the release ratio, for example
            // 100 * 50 * 1 = 5000 ki before kiCostMultiplier.
            BigInteger releaseCost = new BigDecimal(chipCost)
                .multiply(BigDecimal.valueOf(Math.max(0, kiProtectionPercent)))
                .multiply(releaseRatio)
                .setScale(0, RoundingMode.DOWN)
                .toBigIntegerExact();
            if (releaseCost.compareTo(BigInteger.ONE) < 0)
            {
                releaseCost = BigInteger.ONE;
            }
            kiCost = multiplyDown(releaseCost, nonNegativeMultiplier(kiCostMultiplier));
        }

        BigInteger staminaCost = multiplyDown(base, STAMINA_RATE);
        // A block is active only when it is requested and the current stamina covers the cost.
        // Zero base defense costs zero, so that block always succeeds.
        boolean activelyBlocked = activeDefense && stamina.compareTo(staminaCost) >= 0;
        BigInteger passiveOrActive;
        if (activelyBlocked)
        {
            passiveOrActive = base;
        }
        else
        {
            int percent = Math.max(0, idleDefensePercent);
            // Without an active block only idleDefensePercent of base counts, using integer
            // division: base 1000 at 40 percent gives 400.
            passiveOrActive = base.multiply(BigInteger.valueOf(percent)).divide(BigInteger.valueOf(100L));
        }

        // Payment is checked against current ki only. When it is unpaid, both the protection and
        // its cost are dropped from the result.
        boolean protectionPaid = protectionAttempted && ki.compareTo(kiCost) >= 0;
        BigInteger protection = protectionPaid ? kiProtection : BigInteger.ZERO;
        BigInteger effective = passiveOrActive.add(protection);
        return new Result(
            effective,
            protection,
            activelyBlocked ? staminaCost : BigInteger.ZERO,
            protectionPaid ? kiCost : BigInteger.ZERO,
            activelyBlocked,
            protectionPaid);
    }

    /**
     * Returns zero for a null or non-positive value or multiplier, and otherwise the product
     * truncated toward zero.
     */
    private static BigInteger multiplyDown(BigInteger value, BigDecimal multiplier)
    {
        if (value == null || value.signum() <= 0 || multiplier == null || multiplier.signum() <= 0)
        {
            return BigInteger.ZERO;
        }
        return new BigDecimal(value).multiply(multiplier)
            .setScale(0, RoundingMode.DOWN).toBigIntegerExact();
    }

    private static BigDecimal nonNegativeMultiplier(BigDecimal value)
    {
        return value == null || value.signum() < 0 ? BigDecimal.ZERO : value;
    }

    private static BigInteger nonNegative(BigInteger value)
    {
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }
}
