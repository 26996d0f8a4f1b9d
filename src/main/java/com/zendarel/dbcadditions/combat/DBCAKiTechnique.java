/*
 * Computes the damage and ki cost of stored custom techniques as exact BigIntegers from the
 * player's Will stat and the technique's string fields. It also keeps damage per projectile and
 * per DamageSource so a later hit can recover the exact figure. calculate builds damage from the
 * full Will stat and cost from the base-only Will stat, scaling both by the technique's stored
 * power, stat modifiers, cast percent and charge. trainingPointCost prices a technique from its
 * own fields alone. rememberProjectile and rememberDamageSource fill two weakly keyed maps that
 * damageFor and damageForProjectile read back, and boundedFloat caps exact values for float-based
 * callers.
 */
package com.zendarel.dbcadditions.combat;

import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.JRMCoreHDBC;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.data.ClassStatProfile;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

/** Exact damage and cost for stored custom techniques; bounded only at legacy float interfaces. */
public final class DBCAKiTechnique {
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    /**
     * Each point of requested charge adds two percent, so a charge of 50 multiplies by 1.0, 100
     * doubles the result, and 0 zeroes it.
     */
    private static final BigDecimal TWO_PERCENT = new BigDecimal("0.02");
    // Weak keys let entries die with their projectile or DamageSource; the
    // synchronized wrappers keep access safe across threads.
    private static final Map<Entity, BigInteger> PROJECTILE_DAMAGE =
            Collections.synchronizedMap(new WeakHashMap<Entity, BigInteger>());
    private static final Map<DamageSource, BigInteger> DAMAGE_SOURCE_DAMAGE =
            Collections.synchronizedMap(new WeakHashMap<DamageSource, BigInteger>());

    private DBCAKiTechnique() {
    }

    /**
     * Result pair returned by calculate; the constructor turns null or negative inputs into zero,
     * so both fields are never negative.
     */
    public static final class Values {
        public final BigInteger damage;
        public final BigInteger cost;

        private Values(BigInteger damage, BigInteger cost) {
            this.damage = damage == null ? BigInteger.ZERO : damage.max(BigInteger.ZERO);
            this.cost = cost == null ? BigInteger.ZERO : cost.max(BigInteger.ZERO);
        }
    }

    /**
     * Only arrays with more than 19 entries count, because calculate reads the stat-modifier
     * string at index 19.
     */
    public static boolean isCustomTechnique(String[] technique) {
        return technique != null && technique.length > 19;
    }

    /**
     * Computes damage (index 5) × 10 × type cost (index 3) × speed cost (index 4) × (size at index
     * 6, plus 1) × level × upgrade, adds 100 when color (index 10) is positive, and rounds down.
     * Level and upgrade start at 1 and grow by indices 17 and 18 only for learned arrays with at
     * least 19 entries. Example: damage 10, both cost factors 1.0, size 0 and not learned gives 10
     * × 10 = 100. Any unparsable field returns zero through the catch.
     */
    public static BigInteger trainingPointCost(String[] technique, boolean learned) {
        if (technique == null || technique.length <= 10) return BigInteger.ZERO;
        try {
            BigInteger damage = new BigInteger(technique[5]);
            int type = Integer.parseInt(technique[3]);
            int speed = Integer.parseInt(technique[4]);
            int color = Integer.parseInt(technique[10]);
            int size = Integer.parseInt(technique[6]) + 1;
            int level = 1, upgrade = 1;
            if (technique.length >= 19 && learned) {
                level += Integer.parseInt(technique[17]);
                upgrade += Integer.parseInt(technique[18]);
            }
            // Type and speed index the JRMCore cost tables, so this check stops an out-of-range
            // value from throwing there.
            if (type < 0 || type >= JRMCoreH.techDBCaddTYCost.length
                    || speed < 0 || speed >= JRMCoreH.techDBCaddSPCost.length) {
                return BigInteger.ZERO; // unknown type or speed
            }
            BigDecimal value = new BigDecimal(damage.multiply(BigInteger.TEN));
            // Float.toString keeps each table float at its shortest decimal form, such as 1.5,
            // instead of its full binary expansion.
            value = value.multiply(new BigDecimal(Float.toString(JRMCoreH.techDBCaddTYCost[type])));
            value = value.multiply(new BigDecimal(Float.toString(JRMCoreH.techDBCaddSPCost[speed])));
            value = value.multiply(BigDecimal.valueOf(size));
            value = value.multiply(BigDecimal.valueOf(level));
            value = value.multiply(BigDecimal.valueOf(upgrade));
            if (color > 0) value = value.add(BigDecimal.valueOf(100L));
            // Rounds toward zero once, after every factor is applied, and clamps a negative stored
            // damage to zero.
            return value.setScale(0, RoundingMode.DOWN).toBigInteger().max(BigInteger.ZERO);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Damage is full Will × (stored/100) × (1 + modifier 1) × (castPercent/100) × (charge × 0.02)
     * × the type's column-1 entry in JRMCoreConfig.dat5696. Cost is base Will × (stored/100) ×
     * type cost × speed cost × (size + 1) × (1 + modifier 2) × (config percent/100), then
     * multiplied by the same cast and charge factors and column 2. Example: Will 1000, stored 250,
     * no modifiers, cast 100, charge 50, factor 1 gives 2500 damage.
     */
    public static Values calculate(EntityPlayer player, String[] technique, int requestedCharge, int castPercent) {
        if (player == null || !isCustomTechnique(technique)) return new Values(BigInteger.ZERO, BigInteger.ZERO);
        // Any exception, from an unparsable field to a failing stat lookup, ends in zero damage
        // and zero cost through the catch below.
        try {
            DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(player);
            int displayedClass = ClassStatProfile.readClassId(player);
            // Index 1 of the parsed modifiers feeds damage and index 2 feeds cost.
            byte[] modifiers = JRMCoreH.tech_statmods(technique[19]);

            BigInteger fullWill = DBCADerivedStats.getFullAttributeBig(player, DBCAAttribute.WILL.getId());
            BigInteger baseWill = DBCAFullAttributeService.getBaseOnlyAttributeBig(player, DBCAAttribute.WILL, context);
            // Damage scales from the full Will stat, cost from the base-only Will stat.
            BigInteger fullJrmCoreWill = DBCADerivedStats.computeJrmStat(player,
                    DBCAAttribute.WILL.getId(), context.powerType, 4, fullWill,
                    context.race, displayedClass, BigDecimal.ZERO);
            BigInteger baseJrmCoreWill = DBCADerivedStats.computeJrmStat(player,
                    DBCAAttribute.WILL.getId(), context.powerType, 4, baseWill,
                    context.race, displayedClass, BigDecimal.ZERO);

            BigDecimal stored = decimal(technique[5]);
            // Stored damage is a percentage of the Will stat; 32 decimal places keep fractions
            // such as 12.5 percent until the final rounding.
            BigDecimal power = stored.divide(HUNDRED, 32, RoundingMode.DOWN);
            BigInteger fullStatDamage = multiply(fullJrmCoreWill,
                    power, BigDecimal.ONE.add(statMod(modifiers, 1)));
            // Negative cast percent or charge are clamped to 0, which zeroes the damage, as does a
            // type outside dat5696.
            BigInteger calculatedDamage = multiply(fullStatDamage,
                    BigDecimal.valueOf(Math.max(0, castPercent))
                            .divide(HUNDRED, 32, RoundingMode.DOWN),
                    BigDecimal.valueOf(Math.max(0, requestedCharge)).multiply(TWO_PERCENT),
                    decimal(array(JRMCoreConfig.dat5696, number(technique[3]), 1)));

            BigInteger calculatedBaseDamage = multiply(baseJrmCoreWill, power);
            // Each multiply call rounds down on its own, so cost is truncated after the base stage
            // and again after each later stage.
            BigInteger costBase = multiply(calculatedBaseDamage,
                    decimal(array(JRMCoreH.techDBCaddTYCost, number(technique[3]))),
                    decimal(array(JRMCoreH.techDBCaddSPCost, number(technique[4]))),
                    BigDecimal.valueOf(number(technique[6]) + 1),
                    BigDecimal.ONE.add(statMod(modifiers, 2)));
            // Without DBC the modifier is 100, which the next step divides down to a factor of 1.
            double costModifier = JRMCoreH.DBC() ? JRMCoreHDBC.DBCgetConfigTechCostMod() : 100.0;
            costBase = multiply(costBase, decimal(costModifier).divide(HUNDRED, 32, RoundingMode.DOWN));
            BigInteger calculatedCost = multiply(costBase,
                    BigDecimal.valueOf(Math.max(0, castPercent))
                            .divide(HUNDRED, 32, RoundingMode.DOWN),
                    BigDecimal.valueOf(Math.max(0, requestedCharge)).multiply(TWO_PERCENT),
                    decimal(array(JRMCoreConfig.dat5696, number(technique[3]), 2)));
            return new Values(calculatedDamage, calculatedCost);
        } catch (Throwable ignored) {
            return new Values(BigInteger.ZERO, BigInteger.ZERO);
        }
    }

    /**
     * Only positive damage is stored; null, zero or negative values leave any earlier entry
     * unchanged.
     */
    public static void rememberProjectile(Entity projectile, BigInteger damage) {
        if (projectile != null && damage != null && damage.signum() > 0) {
            PROJECTILE_DAMAGE.put(projectile, damage);
        }
    }


    /**
     * Checks the DamageSource map first, then looks up the entity from func_76364_f and then the
     * one from func_76346_g in the projectile map. Returns null when none has an entry.
     */
    public static BigInteger damageFor(DamageSource source) {
        if (source == null) return null;
        BigInteger sourceDamage = DAMAGE_SOURCE_DAMAGE.get(source);
        if (sourceDamage != null) return sourceDamage;
        Entity directEntity = source.func_76364_f();
        BigInteger directDamage = directEntity == null ? null : PROJECTILE_DAMAGE.get(directEntity);
        if (directDamage != null) return directDamage;
        Entity attacker = source.func_76346_g();
        return attacker == null ? null : PROJECTILE_DAMAGE.get(attacker);
    }

    public static BigInteger damageForProjectile(Entity projectile) {
        return projectile == null ? null : PROJECTILE_DAMAGE.get(projectile);
    }

    /**
     * Follows the same positive-only rule as rememberProjectile, but keys on the DamageSource
     * itself.
     */
    public static void rememberDamageSource(DamageSource source, BigInteger damage) {
        if (source != null && damage != null && damage.signum() > 0) {
            DAMAGE_SOURCE_DAMAGE.put(source, damage);
        }
    }

    /** Legacy JRMCore APIs are float-based; keep virtual exact damage from forcing +Infinity. */
    public static float boundedFloat(BigInteger value) {
        if (value == null || value.signum() <= 0) return 0F;
        // Float.MAX_VALUE parsed from its decimal string; larger values return Float.MAX_VALUE
        // instead of the Infinity that floatValue would give far beyond the float range.
        BigInteger floatMax = new BigDecimal(Float.toString(Float.MAX_VALUE)).toBigInteger();
        return value.compareTo(floatMax) > 0 ? Float.MAX_VALUE : value.floatValue();
    }

    /**
     * Multiplies a positive base by each factor in order with exact decimals and rounds down once
     * at the end. A null factor counts as zero, and a non-positive base returns zero without
     * multiplying.
     */
    private static BigInteger multiply(BigInteger base, BigDecimal... factors) {
        if (base == null || base.signum() <= 0) return BigInteger.ZERO;
        BigDecimal value = new BigDecimal(base);
        for (BigDecimal factor : factors) value = value.multiply(factor == null ? BigDecimal.ZERO : factor);
        return value.setScale(0, RoundingMode.DOWN).toBigInteger().max(BigInteger.ZERO);
    }

    /**
     * A modifier JRMCore cannot read counts as 0, which leaves the factor 1 + modifier at 1.
     */
    private static BigDecimal statMod(byte[] modifiers, int index) {
        try { return decimal(JRMCoreH.tech_statmod(modifiers, index)); } catch (Throwable ignored) { return BigDecimal.ZERO; }
    }

    private static int number(String value) { return Integer.parseInt(value); }
    private static BigDecimal decimal(String value) { return new BigDecimal(value); }
    /**
     * Float table entries arrive widened to double, so 1.1F enters here as 1.100000023841858,
     * unlike the Float.toString path in trainingPointCost.
     */
    private static BigDecimal decimal(double value) { return BigDecimal.valueOf(value); }
    /**
     * A null array or an out-of-range index reads as 0, which zeroes any product it enters.
     */
    private static double array(float[] values, int index) { return values != null && index >= 0 && index < values.length ? values[index] : 0D; }
    private static double array(double[] values, int index) { return values != null && index >= 0 && index < values.length ? values[index] : 0D; }
    private static double array(double[][] values, int first, int second) {
        return values != null && first >= 0 && first < values.length && values[first] != null && second >= 0 && second < values[first].length
                ? values[first][second] : 0D;
    }
}
