/*
 * Computes how much damage a player's attack deals and whether it was gated, meaning a release,
 * stamina or ki check stopped it. attackFor tries an absorption override first, then a zero
 * release, then a charged ki technique, and then splits into a ki projectile path or a melee path.
 * Ki power types take the melee path through meleeKiAttack, while other types use the MELEE_DAMAGE
 * stat; both add the held weapon and the energy overdrive melee bonus. Stamina and ki come from a
 * DBCACombatAttackSnapshot entry when one matches, otherwise from the player's current values. The
 * sheet methods reuse the melee path without the stamina gate.
 */
package com.zendarel.dbcadditions.combat;

import RalveNor.DragonBC.common.DBCConfig;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.ClassStatProfile;
import com.zendarel.dbcadditions.data.ability.DBCAAbsorptionDamage;
import com.zendarel.dbcadditions.data.ability.DBCAEnergyOverdrive;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;
import com.zendarel.dbcadditions.stats.DBCAStatMath;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.stats.StatType;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

public final class DBCACombatAttackService {

    private static final BigDecimal ZERO_POINT_ZERO_ONE = new BigDecimal("0.01");
    /**
     * Holds 0.005. It is the half-percent factor in the blade, cost and projectile formulas.
     */
    private static final BigDecimal ZERO_POINT_ZERO_FIVE = new BigDecimal("0.005");
    private static final BigDecimal ZERO_POINT_ZERO_TWO_FIVE = new BigDecimal("0.0025");
    private static final BigDecimal ZERO_POINT_ONE = new BigDecimal("0.1");

    private DBCACombatAttackService() {}

    /**
     * Damage is clamped to zero or more, and a null damage becomes zero. Every gated result
     * carries zero damage, but none() is not gated.
     */
    public static final class Attack {
        public final BigInteger damage;
        public final boolean gated;

        private Attack(BigInteger damage, boolean gated) {
            this.damage = damage == null ? BigInteger.ZERO : damage.max(BigInteger.ZERO);
            this.gated = gated;
        }

        static Attack none() {
            return new Attack(BigInteger.ZERO, false);
        }
    }

    /**
     * With a null target, the snapshot lookup always returns null, so live stamina and ki are
     * used.
     */
    public static Attack attackFor(EntityPlayer attacker, DamageSource source) {
        return attackFor(attacker, null, source);
    }

    public static Attack attackFor(EntityPlayer attacker, Entity target, DamageSource source) {
        // A non-null absorption value wins over every other rule, even before the null and
        // field_72995_K checks below.
        BigInteger absorption = DBCAAbsorptionDamage.forPlayer(attacker);
        if (absorption != null) return new Attack(absorption, false);
        // Returns an ungated zero when there is no attacker, its field_70170_p is null or its
        // field_72995_K flag is set.
        if (attacker == null || attacker.field_70170_p == null || attacker.field_70170_p.field_72995_K) return Attack.none();
        DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(attacker);
        if (context.release <= 0) return new Attack(BigInteger.ZERO, true);
        BigInteger chargedTechnique = DBCAKiTechnique.damageFor(source);
        // Charged technique damage is returned as is, with no weapon or overdrive bonus.
        if (chargedTechnique != null) return new Attack(chargedTechnique, false);
        int classId = ClassStatProfile.readClassId(attacker);
        // On the ki damage path only ki matters. Stamina is never read or checked here.
        if (DBCACombatService.isKiDamage(source)) {
            DBCACombatAttackSnapshot.Resources resources = DBCACombatAttackSnapshot.find(attacker, target, source);
            BigInteger currentKi = resources == null ? DBCAKi.getCurKi(attacker) : resources.ki;
            return kiProjectileAttack(attacker, context, classId, currentKi);
        }
        // Prefer the resources captured when the attack event fired, before they were spent
        DBCACombatAttackSnapshot.Resources resources = DBCACombatAttackSnapshot.find(attacker, target, source);
        BigInteger currentStamina = resources == null ? DBCAStamina.getCurStamina(attacker) : resources.stamina;
        BigInteger currentKi = resources == null ? DBCAKi.getCurKi(attacker) : resources.ki;
        // Empty stamina gates the attack before any power-type math.
        if (currentStamina.signum() <= 0) return new Attack(BigInteger.ZERO, true);
        if (JRMCoreH.isPowerTypeKi(context.powerType)) {
            // The stamina gate is enforced with the captured values. The overdrive bonus is then
            // added while the gated flag is kept.
            Attack melee = meleeKiAttack(attacker, context, classId, true, null, currentStamina, currentKi);
            return new Attack(DBCAEnergyOverdrive.applyMeleeBonus(attacker, melee.damage), melee.gated);
        }
        // Non-ki power types are never gated past the stamina check.
        return new Attack(DBCAEnergyOverdrive.applyMeleeBonus(attacker, withHeldWeapon(attacker, StatManager.getStat(attacker, StatType.MELEE_DAMAGE))), false);
    }

    /**
     * Matches attackFor's melee branch but uses live resources and no stamina gate. Ki at or below
     * zero still yields 0, because meleeKiAttack checks ki first.
     */
    public static BigInteger meleeDamageForSheet(EntityPlayer attacker) {
        if (attacker == null || attacker.field_70170_p == null || attacker.field_70170_p.field_72995_K) return BigInteger.ZERO;
        DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(attacker);
        if (context.release <= 0) return BigInteger.ZERO;
        int classId = ClassStatProfile.readClassId(attacker);
        if (JRMCoreH.isPowerTypeKi(context.powerType)) {
            return DBCAEnergyOverdrive.applyMeleeBonus(attacker, meleeKiAttack(attacker, context, classId, false).damage);
        }
        return DBCAEnergyOverdrive.applyMeleeBonus(attacker, withHeldWeapon(attacker, StatManager.getStat(attacker, StatType.MELEE_DAMAGE)));
    }

    /**
     * A null meleeStat counts as zero and a negative one is clamped. The given context is used for
     * the weapon, not a fresh one.
     */
    public static BigInteger meleeDamageForSheetAtRelease(EntityPlayer attacker, DBCAAttributeContext context, BigInteger meleeStat) {
        if (attacker == null || context == null || context.release <= 0) return BigInteger.ZERO;
        BigInteger base = meleeStat == null ? BigInteger.ZERO : meleeStat.max(BigInteger.ZERO);
        if (JRMCoreH.isPowerTypeKi(context.powerType)) {
            int classId = ClassStatProfile.readClassId(attacker);
            Attack attack = meleeKiAttack(attacker, context, classId, false, base);
            return DBCAEnergyOverdrive.applyMeleeBonus(attacker, attack.damage);
        }
        return DBCAEnergyOverdrive.applyMeleeBonus(attacker, withHeldWeapon(attacker, base, context));
    }

    private static Attack meleeKiAttack(EntityPlayer attacker, DBCAAttributeContext context, int classId) {
        return meleeKiAttack(attacker, context, classId, true);
    }

    private static Attack meleeKiAttack(EntityPlayer attacker, DBCAAttributeContext context, int classId, boolean enforceActionTimeGate) {
        return meleeKiAttack(attacker, context, classId, enforceActionTimeGate, null);
    }

    /**
     * Reads live stamina and ki when no captured values are passed in.
     */
    private static Attack meleeKiAttack(EntityPlayer attacker, DBCAAttributeContext context, int classId, boolean enforceActionTimeGate, BigInteger meleeStatOverride) {
        return meleeKiAttack(attacker, context, classId, enforceActionTimeGate, meleeStatOverride, DBCAStamina.getCurStamina(attacker), DBCAKi.getCurKi(attacker));
    }

    /**
     * Steps run in order: release and ki gates, ki fist bonus, base stat, ki weapon, weapon, and
     * the stamina cost gate last. Ki is only compared against costs here and is never deducted.
     */
    private static Attack meleeKiAttack(EntityPlayer attacker, DBCAAttributeContext context, int classId, boolean enforceActionTimeGate, BigInteger meleeStatOverride, BigInteger currentStamina, BigInteger currentKi) {
        if (context.release <= 0) return new Attack(BigInteger.ZERO, true);
        if (currentKi == null || currentKi.signum() <= 0) return new Attack(BigInteger.ZERO, true);
        int powerType = context.powerType;
        int race = context.race;
        String[] skills = context.skills;
        // Release 50 gives a ratio of 0.5. A negative release gives 0.
        BigDecimal releaseRatio = releaseRatio(context.release);

        // Ki fist bonus, only applied when the player can pay its ki cost
        int kiFistLevel = safeSkl(12, skills);
        // The ki fist counts as on when player setting 9 reads false.
        boolean kiFistEnabled = !JRMCoreH.PlyrSettingsB(attacker, 9);
        BigInteger kiFistBonus = BigInteger.ZERO;
        if (kiFistLevel > 0 && kiFistEnabled) {
            BigInteger statSpi = DBCADerivedStats.computeJrmStat(attacker, DBCAAttribute.SPI.getId(), powerType, 5, DBCAAttributes.get(attacker, DBCAAttribute.SPI), race, classId, DBCAStatMath.decimal(safeKiBonus(attacker, skills, powerType)));
            // Bonus = level × 0.0025 × SPI stat × release ratio. For example, level 4, statSpi
            // 1000 and release 50 give 4 × 0.0025 × 1000 × 0.5 = 5.
            kiFistBonus = DBCAStatMath.multiplyDown(BigInteger.valueOf(kiFistLevel), ZERO_POINT_ZERO_TWO_FIVE, new BigDecimal(statSpi), releaseRatio);
            if (kiFistBonus.signum() > 0) {
                BigInteger kiFistCost = DBCAStatMath.multiplyDown(kiFistBonus, DBCAStatMath.decimal(DBCConfig.cnfKFc));
                // The bonus is kept only when ki is strictly greater than its cost. It is then
                // scaled by cnfKFd cast to int, so a fractional part of that config is cut off.
                if (currentKi.compareTo(kiFistCost) <= 0) kiFistBonus = BigInteger.ZERO;
                else kiFistBonus = DBCAStatMath.multiplyDown(kiFistBonus, DBCAStatMath.decimal((int) DBCConfig.cnfKFd));
            }
        }

        // A supplied override replaces the live MELEE_DAMAGE stat. Either one is clamped to zero
        // or more.
        BigInteger curAtr = meleeStatOverride == null
                ? StatManager.getStat(attacker, StatType.MELEE_DAMAGE).max(BigInteger.ZERO)
                : meleeStatOverride.max(BigInteger.ZERO);
        BigInteger kiWeaponCost = BigInteger.ZERO;
        BigInteger kiWeaponDamage = BigInteger.ZERO;
        // Ki blade / scythe damage, dropped when the ki cost cannot be paid
        if (kiFistLevel > 0) {
            int skf = safeSkl(15, skills);
            boolean kiWeaponEnabled = JRMCoreH.PlyrSettingsB(attacker, 13);
            if (skf > 0 && kiWeaponEnabled) {
                // Setting 13 holding value 1 selects the scythe coefficients; otherwise the blade
                // coefficients apply.
                boolean scytheSelected = JRMCoreH.PlyrSettingsI(attacker, 13, 1);
                double bladeDamageCoeff = scytheSelected ? DBCConfig.cnfKCsd : DBCConfig.cnfKBld;
                double bladeCostCoeff = scytheSelected ? DBCConfig.cnfKCsc : DBCConfig.cnfKBlc;
                BigDecimal weightPercWill = DBCAStatMath.decimal(JRMCoreH.weightPerc(1, attacker));
                BigInteger wilEff = DBCAFullAttributeService.getFullAttributeBig(attacker, DBCAAttribute.WILL, context);
                wilEff = DBCAEnergyOverdrive.applyWillBonus(attacker, wilEff);
                BigInteger statWil = DBCADerivedStats.computeJrmStat(attacker, DBCAAttribute.WILL.getId(), powerType, 4, wilEff, race, classId, BigDecimal.ZERO);
                // dmg is 1% of the WILL stat, for example 10000 gives 100.
                BigInteger dmg = DBCAStatMath.multiplyDown(statWil, ZERO_POINT_ZERO_ONE);
                BigInteger data1 = DBCAStatMath.multiplyDown(dmg, ZERO_POINT_ZERO_FIVE, releaseRatio, DBCAStatMath.decimal(bladeDamageCoeff), DBCAStatMath.decimal(JRMCoreConfig.dat5699));
                BigInteger data2 = DBCAStatMath.multiplyDown(dmg, ZERO_POINT_ZERO_FIVE, releaseRatio, DBCAStatMath.decimal(bladeCostCoeff));
                // The first part's cost is divided by divisor(kiFistLevel), and its damage is
                // multiplied by kiFistLevel on the next line.
                kiWeaponCost = divideDown(data2, divisor(kiFistLevel));
                kiWeaponDamage = DBCAStatMath.multiplyDown(BigInteger.valueOf(kiFistLevel), new BigDecimal(data1));
                // The second part adds weightPerc and dat5700 and stays unrounded until it is
                // floored after scaling by skf. Its cost is divided by divisor(skf).
                BigDecimal data1b = new BigDecimal(dmg).multiply(releaseRatio).multiply(weightPercWill).multiply(DBCAStatMath.decimal(bladeDamageCoeff)).multiply(DBCAStatMath.decimal(JRMCoreConfig.dat5700));
                BigDecimal data2b = new BigDecimal(dmg).multiply(releaseRatio).multiply(weightPercWill).multiply(DBCAStatMath.decimal(bladeCostCoeff));
                kiWeaponCost = kiWeaponCost.add(divideDown(data2b, divisor(skf)));
                kiWeaponDamage = kiWeaponDamage.add(floor(new BigDecimal(skf).multiply(data1b)));
                // The weapon damage is dropped if the total cost is zero or exceeds current ki.
                // Equal ki is enough here, unlike the strict check for the fist bonus.
                if (kiWeaponCost.signum() <= 0 || currentKi.compareTo(kiWeaponCost) < 0) kiWeaponDamage = BigInteger.ZERO;
            }
        }

        // The unarmed total is at least 1 before the held weapon is applied.
        BigInteger damage = withHeldWeapon(attacker, curAtr.add(kiFistBonus).add(kiWeaponDamage).max(BigInteger.ONE), context);
        // Punch stamina cost; attacks are gated when stamina cannot cover it
        BigInteger ml = DBCADerivedStats.computeJrmStat(attacker, DBCAAttribute.STR.getId(), 0, 0, DBCAAttributes.get(attacker, DBCAAttribute.STR), race, classId, BigDecimal.ZERO);
        // Cost = 10% of the STR stat × cnfPnchc. For example, ml 500 gives 50 × cnfPnchc. Stamina
        // equal to the cost still gates the attack.
        BigInteger cst = DBCAStatMath.multiplyDown(ml, ZERO_POINT_ONE);
        cst = DBCAStatMath.multiplyDown(cst, DBCAStatMath.decimal(JRMCoreConfig.cnfPnchc));
        if (enforceActionTimeGate && currentStamina.compareTo(cst) <= 0) return new Attack(BigInteger.ZERO, true);
        return new Attack(damage, false);
    }

    /**
     * Builds a fresh context from the player.
     */
    private static BigInteger withHeldWeapon(EntityPlayer attacker, BigInteger unarmedDamage) {
        return withHeldWeapon(attacker, unarmedDamage, DBCAAttributeContext.fromPlayer(attacker));
    }

    private static BigInteger withHeldWeapon(EntityPlayer attacker, BigInteger unarmedDamage, DBCAAttributeContext context) {
        BigInteger strength = DBCAFullAttributeService.getFullAttributeBig(attacker, DBCAAttribute.STR, context);
        // Strength above Integer.MAX_VALUE becomes MAX_VALUE. Otherwise its int value is used,
        // floored at 0.
        int legacyStrength = strength.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 ? Integer.MAX_VALUE : Math.max(0, strength.intValue());
        return DBCAWeaponDamage.apply(attacker, unarmedDamage, legacyStrength);
    }

    /**
     * Damage = 1% WILL stat × raw release × 0.005 × level × weightPerc, at least 1. For example,
     * statWil 10000, release 50, level 2 and weightPerc 1 give 100 × 50 × 0.005 × 2 = 50. Cost is
     * 50 × 0.005 × 2 × cnfKIc. WILL here skips the overdrive will bonus used by the blade path.
     */
    private static Attack kiProjectileAttack(EntityPlayer attacker, DBCAAttributeContext context, int classId, BigInteger currentKi) {
        int powerType = context.powerType;
        int race = context.race;
        String[] skills = context.skills;
        // The release is used as is, not divided by 100 as in releaseRatio.
        BigDecimal rawRelease = BigDecimal.valueOf(Math.max(0, context.release));
        // Skill 15 level, with a floor of 1 so the damage and cost never multiply by zero.
        int kiAttackLevel = Math.max(1, safeSkl(15, skills));
        BigInteger wilEff = DBCADerivedStats.getFullAttributeBig(attacker, DBCAAttribute.WILL.getId());
        BigInteger statWil = DBCADerivedStats.computeJrmStat(attacker, DBCAAttribute.WILL.getId(), powerType, 4, wilEff, race, classId, BigDecimal.ZERO);
        BigInteger dmg = DBCAStatMath.multiplyDown(statWil, ZERO_POINT_ZERO_ONE);
        BigInteger dam = DBCAStatMath.multiplyDown(dmg, rawRelease, ZERO_POINT_ZERO_FIVE, DBCAStatMath.decimal(kiAttackLevel), DBCAStatMath.decimal(JRMCoreH.weightPerc(1, attacker)));
        dam = dam.max(BigInteger.ONE);
        BigInteger cost = DBCAStatMath.multiplyDown(dam, ZERO_POINT_ZERO_FIVE, DBCAStatMath.decimal(kiAttackLevel), DBCAStatMath.decimal(DBCConfig.cnfKIc));
        // Ki below the cost gates the projectile; equal ki is enough.
        if (currentKi.compareTo(cost) < 0) return new Attack(BigInteger.ZERO, true);
        BigInteger damage = DBCAStatMath.multiplyDown(dam, DBCAStatMath.decimal(DBCConfig.cnfKId));
        return new Attack(damage, false);
    }

    private static BigDecimal releaseRatio(int release) {
        // Keeps 32 decimal places, rounding down.
        return BigDecimal.valueOf(Math.max(0, release)).divide(DBCAStatMath.HUNDRED, 32, RoundingMode.DOWN);
    }

    private static BigDecimal divisor(int level) {
        // Levels up to 1 divide by 1. Otherwise the divisor is level × 0.3 + 1 computed in float,
        // so level 3 gives about 1.9.
        if (level <= 1) return BigDecimal.ONE;
        return DBCAStatMath.decimal(level * 0.3F + 1.0F);
    }

    private static BigInteger divideDown(BigInteger value, BigDecimal divisor) {
        // A non-positive value or divisor yields 0, which avoids division by zero. Scale 0 with
        // DOWN makes toBigIntegerExact safe to call.
        if (value == null || value.signum() <= 0 || divisor == null || divisor.signum() <= 0) return BigInteger.ZERO;
        return new BigDecimal(value).divide(divisor, 0, RoundingMode.DOWN).toBigIntegerExact();
    }

    private static BigInteger divideDown(BigDecimal value, BigDecimal divisor) {
        if (value == null || value.signum() <= 0 || divisor == null || divisor.signum() <= 0) return BigInteger.ZERO;
        return value.divide(divisor, 0, RoundingMode.DOWN).toBigIntegerExact();
    }

    private static BigInteger floor(BigDecimal value) {
        // Truncates toward zero and then passes the result through DBCAStatMath.nonNegative.
        return DBCAStatMath.nonNegative(value.setScale(0, RoundingMode.DOWN).toBigIntegerExact());
    }

    private static int safeSkl(int skill, String[] skills) {
        // Any Throwable from SklLvl gives level 0, and negative levels clamp to 0.
        try { return Math.max(0, JRMCoreH.SklLvl(skill, skills)); }
        catch (Throwable ignored) { return 0; }
    }

    private static float safeKiBonus(EntityPlayer attacker, String[] skills, int powerType) {
        // A failure gives a 0 bonus. Success values are not clamped.
        try { return JRMCoreH.SklLvl_KiBs(skills, powerType); }
        catch (Throwable ignored) { return 0.0F; }
    }
}
