/*
 * Turns a player's attributes into combat stats and keeps one computed snapshot per player UUID in
 * a shared concurrent map. getSnapshot stamps each snapshot with the attribute revision, a
 * fingerprint of the player's context and a global formula revision, and rebuilds it through
 * compute whenever any stamp differs. compute reads full and base-only attributes and runs each
 * through computeJrmStat, which applies JRMC stat increases, race and class bonuses, the NBT
 * attribute bonus and race and class multipliers, then scales some results by release. get serves
 * most stats from StatManager instead and adds energy-overdrive bonuses to melee, defense and ki
 * power.
 */
package com.zendarel.dbcadditions.stats;

import RalveNor.JRMCore.ComJrmcaBonus;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.server.config.dbc.JGConfigRaces;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.ClassStatProfile;
import com.zendarel.dbcadditions.data.ability.DBCAEnergyOverdrive;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.EnumMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCADerivedStats {
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    /**
     * Keyed by player UUID; getSnapshot replaces entries whole, and only the invalidate methods
     * remove them.
     */
    private static final ConcurrentHashMap<UUID, DBCAStatSnapshot> CACHE = new ConcurrentHashMap();
    /**
     * Global stamp checked by getSnapshot; raising it in invalidateAll makes every existing
     * snapshot stale at once.
     */
    private static final AtomicLong FORMULA_REVISION = new AtomicLong(1L);

    private DBCADerivedStats() {
    }

    /**
     * A null player or stat yields zero. Each listed stat is read from StatManager by the matching
     * StatType, and melee, defense and ki power then pass through the overdrive bonus; any other
     * stat, such as CHARGING_OUTPUT, comes from the cached snapshot.
     */
    public static BigInteger get(EntityPlayer player, DBCADerivedStat stat) {
        if (player != null && stat != null) {
            switch (stat) {
                case MELEE_DAMAGE:
                    return DBCAEnergyOverdrive.applyMeleeBonus(player, StatManager.getStat(player, StatType.MELEE_DAMAGE));
                case BODY_MAX:
                    return StatManager.getStat(player, StatType.MAX_BODY);
                case KI_MAX:
                    return StatManager.getStat(player, StatType.MAX_ENERGY);
                case DEFENSE:
                    return DBCAEnergyOverdrive.applyDefenseBonus(player, StatManager.getStat(player, StatType.DEFENSE));
                case KI_POWER:
                    return DBCAEnergyOverdrive.applyWillBonus(player, StatManager.getStat(player, StatType.KI_POWER));
                case PASSIVE:
                    return StatManager.getStat(player, StatType.PASSIVE_REGEN);
                case CHARGING:
                    return StatManager.getStat(player, StatType.CHARGING_SPEED);
                case ACTION_TIME_MAX:
                    return StatManager.getStat(player, StatType.MAX_STAMINA);
                default:
                    return getSnapshot(player).get(stat);
            }
        } else {
            return BigInteger.ZERO;
        }
    }

    /**
     * Reads the snapshot's full attribute for the id, where out-of-range ids give zero; only WILL
     * receives the overdrive will bonus on top.
     */
    public static BigInteger getFullAttributeBig(EntityPlayer player, int attributeId) {
        if (player == null) {
            return BigInteger.ZERO;
        } else {
            BigInteger value = getSnapshot(player).getFullAttribute(attributeId);
            return attributeId == DBCAAttribute.WILL.getId() ? DBCAEnergyOverdrive.applyWillBonus(player, value) : value;
        }
    }

    /**
     * A null player gets a fresh all-zero snapshot that is not cached. The three stamps are read
     * before compute runs, so a new snapshot carries exactly the stamps it was checked against.
     */
    public static DBCAStatSnapshot getSnapshot(EntityPlayer player) {
        if (player == null) {
            return emptySnapshot();
        } else {
            DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(player);
            long attributeRevision = DBCAAttributes.getRevision(player);
            long contextFingerprint = context.fingerprint();
            long formulaRevision = FORMULA_REVISION.get();
            DBCAStatSnapshot cached = CACHE.get(player.func_110124_au());
            // Reuse the cached snapshot only while attributes, context and formulas are unchanged
            if (cached != null && cached.getAttributeRevision() == attributeRevision && cached.getContextFingerprint() == contextFingerprint && cached.getFormulaRevision() == formulaRevision) {
                return cached;
            } else {
                DBCAStatSnapshot computed = compute(player, context, attributeRevision, contextFingerprint, formulaRevision);
                CACHE.put(player.func_110124_au(), computed);
                return computed;
            }
        }
    }

    /**
     * Drops one cached snapshot so the next getSnapshot recomputes; the formula revision is left
     * as it is.
     */
    public static void invalidate(EntityPlayer player) {
        if (player != null) {
            CACHE.remove(player.func_110124_au());
        }

    }

    public static void invalidate(UUID playerId) {
        if (playerId != null) {
            CACHE.remove(playerId);
        }

    }

    /**
     * Bumping the revision before clearing means any snapshot stored with the old revision, even
     * one put back after the clear, fails the check in getSnapshot.
     */
    public static void invalidateAll() {
        FORMULA_REVISION.incrementAndGet();
        CACHE.clear();
    }

    /**
     * Fills full[] by attribute id, so ids must lie in 0–5. Body and action time use base-only
     * CON, and max ki uses base-only SPI plus the ki skill bonus; melee, defense and ki power use
     * full attributes and are then scaled by release.
     */
    private static DBCAStatSnapshot compute(EntityPlayer player, DBCAAttributeContext context, long attributeRevision, long contextFingerprint, long formulaRevision) {
        BigInteger[] full = new BigInteger[6];
        DBCAAttribute[] attributes = DBCAAttribute.values();
        int attributeCount = attributes.length;

        for(int i = 0; i < attributeCount; ++i) {
            DBCAAttribute attribute = attributes[i];
            full[attribute.getId()] = DBCAFullAttributeService.getFullAttributeBig(player, attribute, context);
        }

        int classId = ClassStatProfile.readClassId(player);
        float kiSkillBonus = kiSkillBonus(context);
        BigInteger conBaseOnly = DBCAFullAttributeService.getBaseOnlyAttributeBig(player, DBCAAttribute.CON, context);
        BigInteger spiBaseOnly = DBCAFullAttributeService.getBaseOnlyAttributeBig(player, DBCAAttribute.SPI, context);
        BigInteger spiNoMastery = DBCAFullAttributeService.getFullAttributeBig(player, DBCAAttribute.SPI, context, true);
        BigInteger melee = computeJrmStat(player, DBCAAttribute.STR.getId(), context.powerType, 0, full[DBCAAttribute.STR.getId()], context.race, classId, BigDecimal.ZERO);
        BigInteger defense = computeJrmStat(player, DBCAAttribute.DEX.getId(), context.powerType, 1, full[DBCAAttribute.DEX.getId()], context.race, classId, BigDecimal.ZERO);
        BigInteger body = computeJrmStat(player, DBCAAttribute.CON.getId(), context.powerType, 2, conBaseOnly, context.race, classId, BigDecimal.ZERO);
        BigInteger actionTime = computeJrmStat(player, DBCAAttribute.CON.getId(), context.powerType, 3, conBaseOnly, context.race, classId, BigDecimal.ZERO);
        BigInteger kiPower = computeJrmStat(player, DBCAAttribute.WILL.getId(), context.powerType, 4, full[DBCAAttribute.WILL.getId()], context.race, classId, BigDecimal.ZERO);
        BigInteger maxKi = computeJrmStat(player, DBCAAttribute.SPI.getId(), context.powerType, 5, spiBaseOnly, context.race, classId, DBCAStatMath.decimal(kiSkillBonus));
        // Release scaling example: value 1000, release 50 and a bonus of 20 per hundred give 1000
        // × 0.5 × 1.2 = 600; a release above 150 counts as 150.
        melee = applyReleaseScale(melee, context.release, DBCAConfig.ReleaseDamageBonusPer100);
        kiPower = applyReleaseScale(kiPower, context.release, DBCAConfig.ReleaseDamageBonusPer100);
        defense = applyReleaseScale(defense, context.release, DBCAConfig.ReleaseDefenseBonusPer100);
        // Release clamped to 0–150 and truncated to a ratio, for example 80 → 0.8; this ratio
        // feeds only charging output and ki protection.
        BigDecimal releaseRatio = BigDecimal.valueOf(Math.max(0, Math.min(150, context.release))).divide(DBCAStatMath.HUNDRED, 32, RoundingMode.DOWN);
        // (WILL + MND) × multiplier × ratio, for example (300 + 200) × 0.5 × 1.0 = 250; a negative
        // configured multiplier counts as zero.
        BigInteger chargingOutput = DBCAStatMath.multiplyDown(full[DBCAAttribute.WILL.getId()].add(full[DBCAAttribute.MND.getId()]), DBCAStatMath.decimal(Math.max(0.0D, DBCAConfig.PassiveChargingMultiplier)), releaseRatio);
        int kiProtectionLevel = 0;

        // Any failure while reading the skill level leaves the level at 0, which makes
        // kiProtection zero.
        try {
            kiProtectionLevel = Math.max(0, JRMCoreH.SklLvl(11, context.skills));
        } catch (Throwable ignored) {
        }

        // Same formula as maxKi, but run on the SPI from the four-argument getFullAttributeBig
        // call rather than on base-only SPI.
        BigInteger spiStat = computeJrmStat(player, DBCAAttribute.SPI.getId(), context.powerType, 5, spiNoMastery, context.race, classId, DBCAStatMath.decimal(kiSkillBonus));
        // spiStat × level × 0.005 × ratio, for example 10000 × 4 × 0.005 × 1.0 = 200; the result
        // is added to both passive and charging.
        BigInteger kiProtection = DBCAStatMath.multiplyDown(spiStat, DBCAStatMath.decimal(kiProtectionLevel), new BigDecimal("0.005"), releaseRatio);
        BigDecimal passivePercent = DBCAStatMath.decimal(Math.max(0, JRMCoreConfig.StatPasDef)).divide(DBCAStatMath.HUNDRED, 32, RoundingMode.DOWN);
        // Defense share at StatPasDef percent plus ki protection, for example defense 1000 at 10%
        // plus 200 gives 300.
        BigInteger passive = DBCAStatMath.multiplyDown(defense, passivePercent).add(kiProtection);
        BigDecimal chargingPercent = DBCAStatMath.decimal(Math.max(0, DBCAConfig.ChargingDexPercent)).divide(DBCAStatMath.HUNDRED, 32, RoundingMode.DOWN);
        BigInteger charging = DBCAStatMath.multiplyDown(defense, chargingPercent).add(kiProtection);
        EnumMap<DBCADerivedStat, BigInteger> values = new EnumMap(DBCADerivedStat.class);
        values.put(DBCADerivedStat.MELEE_DAMAGE, melee);
        // Body, max ki and action time are floored at 1, while the other stats may be zero.
        values.put(DBCADerivedStat.BODY_MAX, body.max(BigInteger.ONE));
        values.put(DBCADerivedStat.KI_MAX, maxKi.max(BigInteger.ONE));
        values.put(DBCADerivedStat.DEFENSE, defense);
        values.put(DBCADerivedStat.KI_POWER, kiPower);
        values.put(DBCADerivedStat.CHARGING_OUTPUT, chargingOutput);
        values.put(DBCADerivedStat.PASSIVE, passive);
        values.put(DBCADerivedStat.CHARGING, charging);
        values.put(DBCADerivedStat.ACTION_TIME_MAX, actionTime.max(BigInteger.ONE));
        return new DBCAStatSnapshot(values, full, attributeRevision, contextFingerprint, formulaRevision);
    }

    /**
     * Zero or negative input returns zero, and missing JRMC increase data returns the input
     * unchanged. Otherwise it computes input × increase[stat] × (1 + race% + class% + skillBonus),
     * rounded half-up, so 100 × 2.0 × (1 + 0.10 + 0.05) = 230. It then applies, each truncating,
     * the NBT attribute bonus, the configured race attribute multiplier for powerType 1, and last
     * the class profile multiplier, where negatives count as 0.
     */
    public static BigInteger computeJrmStat(EntityPlayer player, int attributeId, int powerType, int statIndex, BigInteger attribute, int race, int classId, BigDecimal skillBonus) {
        BigInteger source = DBCAStatMath.nonNegative(attribute);
        if (source.signum() == 0) {
            return BigInteger.ZERO;
        } else {
            float[] increases;
            try {
                increases = JRMCoreH.getStatIncreases(powerType, safeRace(race), classId);
            } catch (Throwable ignored) {
                increases = null;
            }

            if (increases != null && increases.length != 0) {
                // An out-of-range stat index falls back to the first or last entry instead of
                // throwing.
                int safeStat = clamp(statIndex, increases.length);
                BigDecimal base = (new BigDecimal(source)).multiply(DBCAStatMath.decimal(increases[safeStat]));
                long raceBonus = statBonus(powerType, race, classId, safeStat, false);
                long classBonus = statBonus(powerType, race, classId, safeStat, true);
                BigDecimal totalMultiplier = BigDecimal.ONE.add(BigDecimal.valueOf(raceBonus).divide(HUNDRED)).add(BigDecimal.valueOf(classBonus).divide(HUNDRED)).add(skillBonus == null ? BigDecimal.ZERO : skillBonus);
                BigInteger value = base.multiply(totalMultiplier).setScale(0, RoundingMode.HALF_UP).toBigIntegerExact().max(BigInteger.ZERO);
                value = applyNbtAttributeBonus(player, attributeId, value);
                if (powerType == 1 && attributeId >= 0 && attributeId < 6) {
                    try {
                        // A failing lookup here, such as a race, class or attribute index outside
                        // the config array, is swallowed and leaves the value unscaled.
                        double raceMultiplier = JGConfigRaces.CONFIG_RACES_ATTRIBUTE_MULTI[safeRace(race)][classId][attributeId];
                        value = DBCAStatMath.multiplyDown(value, DBCAStatMath.decimal(raceMultiplier));
                    } catch (Throwable ignored) {
                    }
                }

                value = DBCAStatMath.multiplyDown(value, DBCAStatMath.decimal(Math.max(0.0D, ClassStatProfile.getMultiplier(classId, attributeId))));
                return value;
            } else {
                return source;
            }
        }
    }

    /**
     * Runs only for ids 0–5 while JRMCoreConfig.JRMCABonusOn is set. The bonus string comes from
     * the player's "pres" NBT compound when the world is present and its flag is false, otherwise
     * from JRMCoreH.getBonusAttributes. An empty string, "NONE" or "n" leaves the value unchanged.
     */
    private static BigInteger applyNbtAttributeBonus(EntityPlayer player, int attributeId, BigInteger value) {
        if (player != null && attributeId >= 0 && attributeId < 6 && JRMCoreConfig.JRMCABonusOn) {
            try {
                String raw;
                if (player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
                    NBTTagCompound nbt = DataUtils.nbt(player, "pres");
                    raw = nbt.func_74779_i("jrmcAttrBonus" + ComJrmcaBonus.ATTRIBUTES_SHORT[attributeId]);
                } else {
                    raw = JRMCoreH.getBonusAttributes(player.func_70005_c_(), attributeId);
                }

                if (raw != null && !raw.isEmpty() && !"NONE".equals(raw) && !"n".equals(raw)) {
                    BigDecimal running = new BigDecimal(value);
                    // Entries are separated by '|'; the second ';' field is an operator followed by an amount
                    String[] entries = raw.split("\\|");
                    int entryCount = entries.length;

                    // Operators apply in order, so value 100 with "x;+50|y;*2" becomes 150, then
                    // 300. Unknown operators, entries that are too short and division by zero are
                    // skipped.
                    for(int i = 0; i < entryCount; ++i) {
                        String entry = entries[i];
                        if (entry != null && entry.length() > 1) {
                            String[] parts = entry.split(";");
                            if (parts.length >= 2 && parts[1].length() >= 2) {
                                String operation = parts[1].substring(0, 1);
                                BigDecimal amount = new BigDecimal(parts[1].substring(1));
                                if ("+".equals(operation)) {
                                    running = running.add(amount);
                                } else if ("-".equals(operation)) {
                                    running = running.subtract(amount);
                                } else if ("*".equals(operation)) {
                                    running = running.multiply(amount);
                                } else if ("/".equals(operation) && amount.signum() != 0) {
                                    running = running.divide(amount, 32, RoundingMode.HALF_UP);
                                }
                            }
                        }
                    }

                    // Truncates toward zero and floors at zero. A parse error in any entry is
                    // caught below, which discards every entry and returns the original value.
                    return running.setScale(0, RoundingMode.DOWN).toBigIntegerExact().max(BigInteger.ZERO);
                } else {
                    return value;
                }
            } catch (Throwable ignored) {
                return value;
            }
        } else {
            return value;
        }
    }

    private static BigInteger applyReleaseScale(BigInteger value, int release, double bonusPerHundred) {
        // Both ratios are kept to 16 digits, rounded half-up, before the single truncating
        // multiply.
        BigDecimal releaseRatio = BigDecimal.valueOf(Math.max(0, Math.min(150, release))).divide(HUNDRED, 16, RoundingMode.HALF_UP);
        BigDecimal bonus = DBCAStatMath.decimal(bonusPerHundred).divide(HUNDRED, 16, RoundingMode.HALF_UP);
        return DBCAStatMath.multiplyDown(value, releaseRatio.multiply(BigDecimal.ONE.add(bonus)));
    }

    /**
     * A failing JRMC lookup counts as no skill bonus.
     */
    private static float kiSkillBonus(DBCAAttributeContext context) {
        try {
            return JRMCoreH.SklLvl_KiBs(context.skills, context.powerType);
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * A failing JRMC lookup counts as a 0% bonus.
     */
    private static long statBonus(int powerType, int race, int classId, int stat, boolean classOnly) {
        try {
            return JRMCoreH.getStatBonus(powerType, safeRace(race), classId, stat, classOnly);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Races outside 0–5 are treated as race 0.
     */
    private static int safeRace(int race) {
        return race >= 0 && race <= 5 ? race : 0;
    }

    /**
     * A negative index or non-positive length gives 0, and an index past the end gives the last
     * slot, for example 7 with length 6 → 5.
     */
    private static int clamp(int index, int length) {
        if (length > 0 && index >= 0) {
            return index >= length ? length - 1 : index;
        } else {
            return 0;
        }
    }

    /**
     * Every stat and six attributes set to zero, with revisions 0 and the current formula
     * revision; getSnapshot returns this for null players without caching it.
     */
    private static DBCAStatSnapshot emptySnapshot() {
        EnumMap<DBCADerivedStat, BigInteger> values = new EnumMap(DBCADerivedStat.class);
        DBCADerivedStat[] stats = DBCADerivedStat.values();
        int statCount = stats.length;

        for(int i = 0; i < statCount; ++i) {
            DBCADerivedStat stat = stats[i];
            values.put(stat, BigInteger.ZERO);
        }

        BigInteger[] attributes = new BigInteger[6];

        for(int i = 0; i < attributes.length; ++i) {
            attributes[i] = BigInteger.ZERO;
        }

        return new DBCAStatSnapshot(values, attributes, 0L, 0L, FORMULA_REVISION.get());
    }
}
