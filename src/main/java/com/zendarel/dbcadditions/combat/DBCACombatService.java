/*
 * Resolves and applies damage to players on the server using BigInteger body health, and applies
 * exact damage to non-player living targets. A player hit enters through a float (Forge event) or
 * BigInteger (JRM) entry point. It is checked against the shared LAST_DAMAGE deduplicator,
 * optionally takes a pending npcdbc snapshot, and is resolved in resolveDamage through attack,
 * defense, endurance, penetration and constitution steps. The result is then posted as a
 * cancellable high-damage event and written to body, stamina, ki, armor, stat snapshots, cosmetic
 * vanilla health and a client sync packet. State carried between calls lives in LAST_DAMAGE and in
 * the entity NBT keys for the damage indicator and death buffer.
 */
package com.zendarel.dbcadditions.combat;

import RalveNor.DragonBC.common.DBCConfig;
import RalveNor.JRMCore.JRMCoreConfig;
import RalveNor.JRMCore.JRMCoreH;
import RalveNor.JRMCore.entity.EntityNPCshadow;
import RalveNor.JRMCore.i.ExtendedPlayer;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.data.ability.AbilityData;
import com.zendarel.dbcadditions.data.ability.DBCAAbilities;
import com.zendarel.dbcadditions.integration.customnpcs.DBCAStoryLifeMath;
import com.zendarel.dbcadditions.packets.DBUPacketDamageSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.DBCADerivedStat;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.DBCAFullAttributeService;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DataUtils;
import com.zendarel.dbcadditions.utils.NBTPersistenceBig;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Locale;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;

public final class DBCACombatService {
    /**
     * Health ratios are computed in ten-thousandths before conversion to float, so huge BigInteger
     * values keep their proportion; e.g. body 2500 of 10000 scales to 2500, a quarter of vanilla
     * max health.
     */
    private static final BigInteger COSMETIC_SCALE = BigInteger.valueOf(10000L);
    /**
     * Body value left on the target when a knockout is forced or the friendly-fist floor applies.
     */
    private static final BigInteger FRIENDLY_FIST_FLOOR = BigInteger.valueOf(20L);
    /**
     * Vanilla health set once when body reaches zero, capped by the player's vanilla max health.
     */
    private static final float VANILLA_DEATH_BUFFER_HEALTH = 20.0F;
    /**
     * Entity NBT flag that keeps the death buffer from being re-applied on every zero-body update;
     * it is cleared whenever body is positive again.
     */
    private static final String DEATH_BUFFER_STARTED_KEY = "dbca:deathBufferStarted";
    private static final String ROUTE_EVENT = "forge-event";
    private static final String ROUTE_JRM = "jrm-mixin";
    /**
     * One static deduplicator shared by all targets and both routes, keyed by target, tick, damage
     * type, attacker id and route.
     */
    private static final DBCACombatDeduplicator LAST_DAMAGE = new DBCACombatDeduplicator();
    /**
     * Holds the last applied damage as a decimal string until consumeDamageIndicator reads and
     * removes it.
     */
    public static final String DAM_IND_KEY = "dbca_damIndAmount";

    private DBCACombatService() {
    }

    /**
     * Forge-event route; the float is rounded up to a whole number, so 3.2 becomes 4 and NaN or
     * non-positive values become 0.
     */
    public static Application applyPlayerDamage(EntityPlayer target, DamageSource source, float rawDamage) {
        return applyPlayerDamage(target, source, rawDamage(rawDamage), ROUTE_EVENT);
    }

    public static Application applyPlayerDamage(EntityPlayer target, DamageSource source, BigInteger rawDamage) {
        return applyPlayerDamage(target, source, rawDamage, ROUTE_JRM);
    }

    /**
     * Returns notHandled, leaving native processing in place, for a null target or world, on the
     * client side, and for players whose capabilities flag field_75098_d is set.
     */
    private static Application applyPlayerDamage(EntityPlayer target, DamageSource source, BigInteger rawDamage, String route) {
        if (target == null || target.field_70170_p == null || target.field_70170_p.field_72995_K || target.field_71075_bZ.field_75098_d) {
            return Application.notHandled();
        }
        // This one source is never handled here and always falls through to native damage.
        if (source == DamageSource.field_76380_i) {
            return Application.notHandled();
        }
        // World total time keys the duplicate check, so only reports from the same tick can match.
        long tick = target.field_70170_p.func_82737_E();
        String damageType = source == null ? "" : source.func_76355_l();
        Entity sourceEntity = DBCACombatSources.attacker(source);
        int sourceEntityId = sourceEntity == null ? -1 : sourceEntity.func_145782_y();
        // The same hit may arrive through both routes; the second one reuses the first result
        BigInteger previous = LAST_DAMAGE.consumeOpposite(target, tick, damageType, sourceEntityId, route);
        // A duplicate reports handled and duplicate with the first route's damage; fatal is read
        // from the body the first route already wrote, and nothing is applied again.
        if (previous != null) {
            return new Application(true, true, previous, DBCADeathPolicy.isFatal(DBCAHealth.getCurBody(target)));
        }
        // When the knockout event handler returns true, the snapshot's knockout flag is dropped,
        // so resolveDamage does not force the knockout floor.
        DBCANpcdbcCombatBridge.Snapshot npcdbc = DBCANpcdbcCombatBridge.take();
        if (npcdbc != null && npcdbc.knockout && DBCANpcdbcCombatBridge.fireKnockoutEvent(target, npcdbc)) {
            npcdbc = npcdbc.withoutKnockout();
        }
        Resolution resolution = resolveDamage(target, source, rawDamage, npcdbc);
        // A gated attack sets cancelNative and is reported as handled with zero damage, resetting
        // the attacker's last-dealt value; a rejected one returns notHandled so native damage
        // proceeds.
        if (!resolution.accepted) {
            if (resolution.cancelNative && sourceEntity instanceof EntityPlayer && StatManager.hasData((EntityPlayer) sourceEntity)) {
                saveLastDamageDealt((EntityPlayer) sourceEntity, BigInteger.ZERO);
            }
            return resolution.cancelNative ? new Application(true, false, BigInteger.ZERO) : Application.notHandled();
        }
        // Listeners may change or cancel the amount; a cancelled or non-positive result is still
        // recorded as zero so the other route's report is treated as a duplicate.
        DBCAHighDamageEvent damageEvent = DBCAHighDamageEvent.post(target, source, resolution.damage);
        if (damageEvent.isCanceled() || damageEvent.getAmount().signum() <= 0) {
            LAST_DAMAGE.record(target, tick, damageType, sourceEntityId, route, BigInteger.ZERO);
            if (sourceEntity instanceof EntityPlayer && StatManager.hasData((EntityPlayer) sourceEntity)) {
                saveLastDamageDealt((EntityPlayer) sourceEntity, BigInteger.ZERO);
            }
            return new Application(true, false, BigInteger.ZERO, DBCADeathPolicy.isFatal(DBCAHealth.getCurBody(target)));
        }
        BigInteger damage = damageEvent.getAmount();
        LAST_DAMAGE.record(target, tick, damageType, sourceEntityId, route, damage);
        // Stamina and ki costs are charged only after the hit survives the event, and before body
        // is changed.
        applyDefenseSideEffects(target, resolution.defense);
        damageArmor(target);
        BigInteger current = DBCAHealth.getCurBody(target);
        // The plain subtraction is kept so that a floor applied by remainingBody can be detected
        // below.
        BigInteger unfloored = DBCACombatMath.subtract(current, damage);
        Entity attacker = sourceEntity;
        // Knockout is either forced by the npcdbc snapshot, or comes from another player's
        // friendly-fist setting when no external bridge decides knockouts.
        boolean knockout = resolution.forceKnockout
                || (!resolution.externalKnockoutDecision && attacker instanceof EntityPlayer && attacker != target
                && friendlyFist((EntityPlayer) attacker, source));
        // A forced knockout sets body to the floor regardless of damage, so a target already below
        // 20 is raised to 20.
        BigInteger next = resolution.forceKnockout
                ? FRIENDLY_FIST_FLOOR
                : DBCACombatMath.remainingBody(current, damage, knockout ? FRIENDLY_FIST_FLOOR : BigInteger.ZERO);
        // Knockout state is applied only when remainingBody returned something other than the
        // plain subtraction, i.e. when a floor took effect.
        if (!next.equals(unfloored)) {
            applyKnockout(target);
        }
        DBCAHealth.setCurBody(target, next, true);
        // Absorption tracking adds only body actually lost, clamped at zero; e.g. current 50 and
        // next 20 add 30 even if damage was 500.
        AbilityData absorption = DBCAAbilities.AbsorbingMap.get(target.func_70005_c_());
        if (absorption != null) {
            absorption.received = absorption.received.add(current.subtract(next).max(BigInteger.ZERO));
        }
        if (StatManager.hasData(target)) {
            target.getEntityData().func_74778_a(DAM_IND_KEY, damage.toString());
        }
        // On a lethal hit the bridge gets the body that was left rather than the full damage;
        // current 30 and damage 100 records 30.
        if (resolution.externalKnockoutDecision) {
            DBCANpcdbcCombatBridge.recordDamage(target, next.signum() == 0 ? current : damage);
        }
        // The attacker's last-dealt stat stores the pre-defense offense from the attack service,
        // not the damage the target took.
        if (attacker instanceof EntityPlayer && StatManager.hasData((EntityPlayer) attacker)) {
            saveLastDamageDealt((EntityPlayer) attacker, resolution.offense.max(BigInteger.ZERO));
        }
        if (StatManager.hasData(target)) {
            NBTPersistenceBig.saveLastDamageReceived(target, damage);
            StatManager.StatSnapshot snap = StatManager.getSnapshot(target);
            snap.setLastDamageReceived(damage);
        }
        // Vanilla health mirrors the new body ratio so the health bar and death checks follow
        // BigInteger body.
        updateCosmeticHealth(target, next, DBCAHealth.getMaxBody(target));
        // Same pair of hurt counters that applyNpcMeleeFeedback sets to 10.
        target.field_70738_aO = 10;
        target.field_70737_aN = 10;
        // Syncs the exact amount to clients within 128 blocks of the target; any failure is
        // swallowed so the applied damage stands.
        try {
            DBUPackets.sendToAllAround(new DBUPacketDamageSync(target.func_110124_au(), damage),
                    target.field_71093_bK, target.field_70165_t, target.field_70163_u, target.field_70161_v, 128.0D);
        } catch (Throwable ignored) {
        }
        // Fatal is judged from the stored next body, after any floor.
        return new Application(true, false, damage, DBCADeathPolicy.isFatal(next));
    }

    /**
     * Read-once accessor: returns the stored decimal string and removes it, or null when the
     * target, its data or the key is absent.
     */
    public static String consumeDamageIndicator(EntityPlayer target) {
        if (target == null) {
            return null;
        }
        NBTTagCompound data = target.getEntityData();
        if (data == null || !data.func_74764_b(DAM_IND_KEY)) {
            return null;
        }
        String value = data.func_74779_i(DAM_IND_KEY);
        data.func_82580_o(DAM_IND_KEY);
        return value;
    }

    public static void applyTypedSideEffects(EntityPlayer target, byte damageType) {
        if (target == null || target.field_70170_p == null || target.field_70170_p.field_72995_K) {
            return;
        }
        // Only type 2 has effects, and only on a 1-in-4 roll of the world random.
        if (damageType == 2
                && target.field_70170_p.field_73012_v.nextInt(4) == 0) {
            try {
                target.field_70170_p.func_72956_a(target, "jinryuudragonbc:DBC4.disckill", 1.0F, 1.0F);
                JRMCoreH.setByte(4, target, "jrmcTlmd");
                int state = JRMCoreH.getByte(target, "jrmcState");
                // jrmcState values 7, 8 and 14 are reset to 0; other states are left unchanged.
                if (state == 7 || state == 8 || state == 14) {
                    JRMCoreH.setByte(0, target, "jrmcState");
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Preview of the resolved damage without a npcdbc snapshot, event, dedup record or any write
     * to body, stamina or ki in this class.
     */
    public static BigInteger calculateDamage(EntityPlayer target, DamageSource source, float rawDamage) {
        return calculateDamage(target, source, rawDamage(rawDamage));
    }

    public static BigInteger calculateDamage(EntityPlayer target, DamageSource source, BigInteger rawDamage) {
        return resolveDamage(target, source, rawDamage, null).damage;
    }

    private static Resolution resolveDamage(EntityPlayer target,
                                            DamageSource source,
                                            BigInteger rawDamage,
                                            DBCANpcdbcCombatBridge.Snapshot npcdbc) {
        // Null or negative raw damage is treated as zero.
        BigInteger raw = rawDamage == null || rawDamage.signum() < 0 ? BigInteger.ZERO : rawDamage;
        Entity attackerEntity = DBCACombatSources.attacker(source);
        BigInteger attack = BigInteger.ZERO;
        EntityPlayer attacker = attackerEntity instanceof EntityPlayer ? (EntityPlayer) attackerEntity : null;
        // A player hitting someone else is governed entirely by the attack service, and a gated
        // attack stops resolution with cancelNative set.
        if (attacker != null && attackerEntity != target) {
            DBCACombatAttackService.Attack atk = DBCACombatAttackService.attackFor(attacker, target, source);
            if (atk.gated) {
                return Resolution.gated();
            }
            attack = atk.damage;
        } else if (attackerEntity instanceof EntityLivingBase) {
            raw = exactAttack((EntityLivingBase) attackerEntity).max(raw);
        }
        boolean dbcaGovernedAttack = attacker != null;
        // For player attackers raw damage is ignored; otherwise the larger of raw and attack is
        // used.
        BigInteger incoming = dbcaGovernedAttack ? attack : raw.max(attack);
        if (target == null || incoming.signum() <= 0) {
            return Resolution.rejected();
        }
        // With an npcdbc snapshot, defense, endurance, penetration and constitution are skipped;
        // damage is scaled by the snapshot and its stamina and ki costs are charged as given.
        if (npcdbc != null) {
            BigInteger modified = DBCANpcdbcCombatBridge.scaleExactDamage(incoming, raw, npcdbc.damage);
            DBCACombatDefenseMath.Result external =
                    DBCACombatDefenseMath.Result.externalCosts(npcdbc.staminaCost, npcdbc.kiCost);
            return new Resolution(true, modified, external, npcdbc.knockout, true, false, attack, modified);
        }
        int release = Math.max(0, JRMCoreH.getByte(target, "jrmcRelease"));
        int powerType = DataUtils.nbt(target, "pres").func_74771_c("jrmcPwrtyp");
        String[] skills = JRMCoreH.PlyrSkills(target);
        BigInteger baseDefense = calculateBaseDefense(target, powerType, release, skills);
        int protectionLevel;
        boolean protectionEnabled;
        // Any failure reading the protection skill or setting disables protection rather than
        // aborting resolution.
        try {
            protectionLevel = Math.max(0, JRMCoreH.SklLvl(11, skills));
            protectionEnabled = !JRMCoreH.PlyrSettingsB(target, 10);
        } catch (Throwable ignored) {
            protectionLevel = 0;
            protectionEnabled = false;
        }
        DBCACombatDefenseMath.Result defense = DBCACombatDefenseMath.resolve(
                baseDefense, DBCAKi.getMaxKi(target), incoming,
                DBCAStamina.getCurStamina(target), DBCAKi.getCurKi(target),
                release, JRMCoreH.pwr_ki(powerType), protectionEnabled, protectionLevel,
                isBlocking(target), Math.max(0, JRMCoreConfig.StatPasDef),
                multiplier(DBCConfig.cnfKDd), multiplier(DBCConfig.cnfKDc));
        // Bypassing sources ignore defense, but its stamina and ki costs are still applied later
        // from defense.
        BigInteger effectiveDefense = isDefenseBypassed(source) ? BigInteger.ZERO : defense.effectiveDefense;
        BigInteger afterDefense = incoming.subtract(effectiveDefense);
        // A hit that defense fully absorbs still deals 1; incoming 100 against defense 150 gives
        // 1.
        if (afterDefense.signum() < 1) {
            afterDefense = BigInteger.ONE;
        }
        // Each endurance level removes 3%; level 5 gives 0.85, and level 34 or more goes negative
        // and is clamped to 0, leaving the floor of 1 below.
        BigDecimal enduranceMultiplier = BigDecimal.ONE.subtract(new BigDecimal("0.03")
                .multiply(BigDecimal.valueOf(enduranceLevel(target))));
        if (enduranceMultiplier.signum() < 0) {
            enduranceMultiplier = BigDecimal.ZERO;
        }
        // E.g. 200 after defense at endurance 5 becomes 170, truncated toward zero.
        BigInteger damage = new BigDecimal(afterDefense).multiply(enduranceMultiplier)
                .setScale(0, RoundingMode.DOWN).toBigIntegerExact();
        damage = damage.max(BigInteger.ONE);
        // Penetration guarantees a share of incoming damage; incoming 1000 against defense 990
        // leaves 10, but a mob's 10% raises the result to 100 at endurance 0.
        int penetration = defensePenetration(attackerEntity);
        if (penetration > 0) {
            BigInteger penetratedMinimum = new BigDecimal(incoming)
                    .multiply(BigDecimal.valueOf(penetration))
                    .divide(BigDecimal.valueOf(100L), 0, RoundingMode.DOWN)
                    .multiply(enduranceMultiplier)
                    .setScale(0, RoundingMode.DOWN)
                    .toBigIntegerExact();
            damage = damage.max(penetratedMinimum);
        }
        // Damage is divided by the constitution ratio, which is at least 1; ratio 2.5 turns 170
        // into 68, never below 1.
        if (!isDefenseBypassed(source)) {
            damage = new BigDecimal(damage)
                    .divide(constitutionRatio(target), 0, RoundingMode.DOWN)
                    .toBigIntegerExact()
                    .max(BigInteger.ONE);
        }
        return new Resolution(true, damage, defense, false, false, false, attack, incoming);
    }

    /**
     * The power type, release and skills arguments are unused; base defense is the derived DEFENSE
     * stat alone.
     */
    private static BigInteger calculateBaseDefense(EntityPlayer target, int powerType, int release, String[] skills) {
        return DBCADerivedStats.get(target, DBCADerivedStat.DEFENSE);
    }

    /**
     * Null or negative values are stored as zero in both NBT and the stat snapshot.
     */
    private static void saveLastDamageDealt(EntityPlayer attacker, BigInteger value) {
        BigInteger safe = value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
        NBTPersistenceBig.saveLastDamageDealt(attacker, safe);
        StatManager.StatSnapshot snap = StatManager.getSnapshot(attacker);
        snap.setLastDamageDealt(safe);
    }

    /**
     * Counts as blocking only when ExtendedPlayer reports 1; a missing record or any failure means
     * not blocking.
     */
    private static boolean isBlocking(EntityPlayer target) {
        try {
            ExtendedPlayer properties = ExtendedPlayer.get(target);
            return properties != null && properties.getBlocking() == 1;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Config multipliers that are NaN, infinite or negative become zero instead of breaking
     * BigDecimal math.
     */
    private static BigDecimal multiplier(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D
                ? BigDecimal.ZERO
                : BigDecimal.valueOf(value);
    }

    private static void applyDefenseSideEffects(EntityPlayer target,
                                                DBCACombatDefenseMath.Result defense) {
        // Null defense is possible for resolutions without a defense result; nothing is charged
        // then.
        if (target == null || defense == null) {
            return;
        }
        if (defense.staminaCost.signum() > 0) {
            DBCAStamina.drain(target, defense.staminaCost, true);
        }
        if (defense.kiCost.signum() > 0) {
            DBCAKi.drain(target, defense.kiCost, true);
        }
        if (defense.activelyBlocked && target.field_70170_p != null) {
            try {
                // Picks block sound 1 or 2; pitch is 0.9 over a value in [0.9, 1.5), so it falls
                // in (0.6, 1.0].
                int id = target.field_70170_p.field_73012_v.nextInt(2) + 1;
                float pitch = 0.9F / (target.field_70170_p.field_73012_v.nextFloat() * 0.6F + 0.9F);
                target.field_70170_p.func_72956_a(target, "jinryuudragonbc:DBC4.block" + id, 0.5F, pitch);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs only when JRMCoreH.DBC() is true; slots 1 and 2 of the ExtendedPlayer inventory each
     * take one point via func_77972_a, and any failure is ignored.
     */
    private static void damageArmor(EntityPlayer target) {
        try {
            if (!JRMCoreH.DBC()) {
                return;
            }
            ExtendedPlayer properties = ExtendedPlayer.get(target);
            if (properties == null || !(properties.inventory instanceof IInventory)) {
                return;
            }
            IInventory inventory = properties.inventory;
            ItemStack body = inventory.func_70301_a(1);
            ItemStack head = inventory.func_70301_a(2);
            if (body != null) {
                body.func_77972_a(1, target);
            }
            if (head != null) {
                head.func_77972_a(1, target);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers the custom NPC melee strength tag and falls back to the JRM spawn tag; tag type 8 is
     * an NBT string, parsed as non-negative, and any failure or absence yields zero.
     */
    private static BigInteger exactAttack(EntityLivingBase attacker) {
        if (attacker == null) {
            return BigInteger.ZERO;
        }
        try {
            NBTTagCompound nbt = attacker.getEntityData();
            if (nbt != null) {
                String key = nbt.func_150297_b("dbca:customNpcMeleeStrength", 8)
                        ? "dbca:customNpcMeleeStrength"
                        : "jrmcSpawnInitiatedCATB";
                if (nbt.func_150297_b(key, 8)) {
                    return DBCAStoryLifeMath.parseNonNegative(nbt.func_74779_i(key));
                }
            }
        } catch (Throwable ignored) {
        }
        return BigInteger.ZERO;
    }

    /**
     * Rounds up so fractional vanilla damage never rounds to zero; e.g. 0.5 becomes 1.
     */
    private static BigInteger rawDamage(float value) {
        return value <= 0.0F || Float.isNaN(value)
                ? BigInteger.ZERO
                : BigDecimal.valueOf(value).setScale(0, RoundingMode.CEILING).toBigInteger();
    }

    /**
     * Returns the raw float unchanged when either party is null; otherwise converts the exact
     * projection to a float.
     */
    public static float calculateVanillaProjection(EntityPlayer attacker, EntityLivingBase target, DamageSource source, float rawDamage) {
        if (attacker == null || target == null) {
            return rawDamage;
        }
        BigInteger exact = calculateVanillaProjectionBig(attacker, target, source);
        return toVanillaDamage(exact);
    }

    /**
     * Runs the attack through JRM defense with zero defense and neutral multiplier, so the
     * projection ignores the target's protection; gated attacks project zero.
     */
    public static BigInteger calculateVanillaProjectionBig(EntityPlayer attacker, EntityLivingBase target, DamageSource source) {
        DBCACombatAttackService.Attack atk = DBCACombatAttackService.attackFor(attacker, target, source);
        if (atk.gated) {
            return BigInteger.ZERO;
        }
        return DBCACombatMath.applyJrmDefense(atk.damage, BigInteger.ZERO, 0, 0, BigDecimal.ONE);
    }

    public static float toVanillaDamage(BigInteger exactDamage) {
        if (exactDamage == null || exactDamage.signum() <= 0) {
            return 0.0F;
        }
        // Values above Float.MAX_VALUE clamp to it; smaller values convert with float rounding.
        BigInteger floatMax = new BigDecimal(Float.toString(Float.MAX_VALUE)).toBigInteger();
        return exactDamage.compareTo(floatMax) > 0 ? Float.MAX_VALUE : exactDamage.floatValue();
    }

    /**
     * Rejects client-side calls, invulnerable targets, null inputs and non-positive amounts,
     * logging every rejection when a target exists; returns the exact amount applied, or zero.
     */
    public static BigInteger applyVanillaMobDamage(EntityLivingBase target, DamageSource source, BigInteger exactDamage) {
        Entity attacker = DBCACombatSources.attacker(source);
        if (target == null || source == null || target.field_70170_p == null
                || target.field_70170_p.field_72995_K || target.func_85032_ar()
                || exactDamage == null || exactDamage.signum() <= 0) {
            if (target != null) {
                DBCACombatDiagnostics.log("mob_damage_rejected", attacker, target, source,
                        "exact=" + exactDamage + " invulnerable=" + target.func_85032_ar()
                                + " worldRemote=" + (target.field_70170_p != null && target.field_70170_p.field_72995_K));
            }
            return BigInteger.ZERO;
        }
        DBCAHighDamageEvent damageEvent = DBCAHighDamageEvent.post(target, source, exactDamage);
        if (damageEvent.isCanceled()) {
            DBCACombatDiagnostics.log("mob_damage_event_canceled", attacker, target, source, "exact=" + exactDamage);
            return BigInteger.ZERO;
        }
        // The event's exact amount is converted once; non-positive or NaN results apply nothing.
        float damage = toVanillaDamage(damageEvent.getAmount());
        if (damage <= 0.0F || Float.isNaN(damage)) {
            DBCACombatDiagnostics.log("mob_damage_nonpositive", attacker, target, source,
                    "exact=" + damageEvent.getAmount() + " float=" + damage);
            return BigInteger.ZERO;
        }
        // Managed shadow dummies keep their own exact life; the combat tracker is told at most the
        // health shown, so the record never exceeds what the dummy displayed.
        if (target instanceof EntityNPCshadow && DBCAShadowDummyLife.isManaged((EntityNPCshadow) target)) {
            float healthBefore = target.func_110143_aJ();
            BigInteger applied = DBCAShadowDummyLife.damage((EntityNPCshadow) target, damageEvent.getAmount());
            if (applied.signum() > 0) {
                recordVanillaMobDamage(target, source, healthBefore, Math.min(healthBefore, damage));
            }
            DBCACombatDiagnostics.log("shadow_dummy_damage_applied", attacker, target, source,
                    "exact=" + damageEvent.getAmount() + " applied=" + applied
                            + " displayHealth=" + target.func_110143_aJ());
            return applied;
        }
        float healthBefore = target.func_110143_aJ();
        // Health is set directly rather than through the vanilla damage path, so vanilla armor and
        // hurt handling are not applied here.
        target.func_70606_j(healthBefore - damage);
        float healthAfter = target.func_110143_aJ();
        recordVanillaMobDamage(target, source, healthBefore, damage);
        // Absorption is reduced by the full float damage, independent of the health change above.
        target.func_110149_m(target.func_110139_bj() - damage);
        DBCACombatDiagnostics.log("mob_damage_applied", attacker, target, source,
                "exact=" + damageEvent.getAmount() + " float=" + damage
                        + " healthBefore=" + healthBefore + " healthAfter=" + healthAfter);
        return damageEvent.getAmount();
    }

    private static void recordVanillaMobDamage(EntityLivingBase target, DamageSource source, float healthBefore, float damage) {
        try {
            Method getter = findMethod(target.getClass(), new String[]{"getCombatTracker", "func_110142_aN"});
            if (getter == null) {
                return;
            }
            getter.setAccessible(true);
            Object tracker = getter.invoke(target);
            if (tracker == null) {
                return;
            }
            Method record = findMethod(tracker.getClass(),
                    new String[]{"trackDamage", "func_94547_a"},
                    DamageSource.class, float.class, float.class);
            if (record == null) {
                return;
            }
            record.setAccessible(true);
            record.invoke(tracker, source, healthBefore, damage);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from the class up through its superclasses because getDeclaredMethod sees only methods
     * declared on one class; the first matching name and parameter list wins, null when none
     * matches.
     */
    private static Method findMethod(Class<?> type, String[] names, Class<?>... parameters) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (String name : names) {
                try {
                    return current.getDeclaredMethod(name, parameters);
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for a null player or a null or non-positive maximum.
     */
    public static void updateCosmeticHealth(EntityPlayer player, BigInteger current, BigInteger maximum) {
        if (player == null || maximum == null || maximum.signum() <= 0) {
            return;
        }
        if (current != null && current.signum() > 0) {
            NBTTagCompound data = player.getEntityData();
            if (data != null) {
                data.func_82580_o(DEATH_BUFFER_STARTED_KEY);
            }
            // Body above maximum is capped; body 2500 of 10000 on a 20-health player projects 5.0,
            // and the result is clamped to [1, max] so a living player never shows 0 health.
            BigInteger scaled = current.min(maximum).multiply(COSMETIC_SCALE).divide(maximum);
            float max = Math.max(1.0F, player.func_110138_aP());
            float projected = max * (scaled.floatValue() / COSMETIC_SCALE.floatValue());
            player.func_70606_j(Math.max(1.0F, Math.min(max, projected)));
            return;
        }
        NBTTagCompound data = player.getEntityData();
        // Zero or null body sets the buffer health once; later calls leave vanilla health alone
        // until body turns positive and clears the flag.
        if (data != null && !data.func_74767_n(DEATH_BUFFER_STARTED_KEY)) {
            data.func_74757_a(DEATH_BUFFER_STARTED_KEY, true);
            float maxHealth = Math.max(1.0F, player.func_110138_aP());
            player.func_70606_j(Math.min(VANILLA_DEATH_BUFFER_HEALTH, maxHealth));
        }
    }

    public static void applyNpcMeleeFeedback(EntityLivingBase attacker, EntityPlayer target) {
        if (attacker == null || target == null
                || target.field_70170_p == null
                || target.field_70170_p.field_72995_K) {
            return;
        }
        try {
            // Knockback points horizontally from attacker to target; coincident positions fall
            // back to the +x direction to avoid dividing by zero.
            double x = target.field_70165_t - attacker.field_70165_t;
            double z = target.field_70161_v - attacker.field_70161_v;
            double distance = Math.sqrt(x * x + z * z);
            if (distance < 0.0001D) {
                x = 0.01D;
                z = 0.0D;
                distance = 0.01D;
            }
            // Pushes 0.4 along that direction and 0.1 upward, then broadcasts entity status byte 2
            // via func_72960_a.
            target.func_70024_g(x / distance * 0.4D, 0.1D, z / distance * 0.4D);
            target.field_70133_I = true;
            target.field_70738_aO = 10;
            target.field_70737_aN = 10;
            target.field_70170_p.func_72960_a(target, (byte) 2);
        } catch (Throwable ignored) {
        }
    }

    public static DBCADerivedStat attackStat(DamageSource source) {
        return isKiDamage(source) ? DBCADerivedStat.KI_POWER : DBCADerivedStat.MELEE_DAMAGE;
    }

    /**
     * A type containing "punch" is never ki, even when flagged as projectile or explosion;
     * otherwise those flags or the substrings ki, energy, beam or wave mark it as ki.
     */
    public static boolean isKiDamage(DamageSource source) {
        if (source == null) {
            return false;
        }
        String type = source.func_76355_l();
        if (type == null) {
            return false;
        }
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.contains("punch")) {
            return false;
        }
        if (source.func_76352_a() || source.func_82725_o() || source.func_94541_c()) {
            return true;
        }
        return lower.contains("ki") || lower.contains("energy") || lower.contains("beam") || lower.contains("wave");
    }

    /**
     * Two specific sources by identity, or any source reporting func_76363_c.
     */
    private static boolean isDefenseBypassed(DamageSource source) {
        return source == DamageSource.field_76379_h
                || source == DamageSource.field_76380_i
                || (source != null && source.func_76363_c());
    }

    /**
     * Percent of incoming damage that always gets through: 10 for any non-player living attacker,
     * skill 14 level clamped to 0..100 for players, 0 otherwise or on failure.
     */
    private static int defensePenetration(Entity attacker) {
        if (attacker instanceof EntityLivingBase && !(attacker instanceof EntityPlayer)) {
            return 10;
        }
        if (!(attacker instanceof EntityPlayer)) {
            return 0;
        }
        try {
            return Math.max(0, Math.min(100,
                    JRMCoreH.SklLvl(14, 1,
                            JRMCoreH.PlyrSkills((EntityPlayer) attacker))));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Skill 4 level, never negative; failures count as level 0.
     */
    private static int enduranceLevel(EntityPlayer target) {
        try {
            return Math.max(0, JRMCoreH.SklLvl(4, target));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Only ki power types are scaled; the ratio is combat constitution over base constitution to
     * 32 decimals, at least 1 because transformed is raised to base, and 1 on any failure.
     */
    private static BigDecimal constitutionRatio(EntityPlayer target) {
        try {
            int powerType = DataUtils.nbt(target, "pres").func_74771_c("jrmcPwrtyp");
            if (!JRMCoreH.pwr_ki(powerType)) {
                return BigDecimal.ONE;
            }
            java.math.BigInteger base = DBCAAttributes.get(target, DBCAAttribute.CON)
                    .max(java.math.BigInteger.ONE);
            java.math.BigInteger transformed = DBCAFullAttributeService
                    .getCombatConstitutionBig(target, DBCAAttributeContext.fromPlayer(target)).max(base);
            return new BigDecimal(transformed)
                    .divide(new BigDecimal(base), 32, RoundingMode.HALF_UP);
        } catch (Throwable ignored) {
            return BigDecimal.ONE;
        }
    }

    /**
     * Setting 12 on the attacker enables the floor, except for MajinAbsorption damage; a null
     * source still counts, and failures disable it.
     */
    private static boolean friendlyFist(EntityPlayer attacker, DamageSource source) {
        try {
            return JRMCoreH.PlyrSettingsB(attacker, 12)
                    && (source == null || !"MajinAbsorption".equals(source.func_76355_l()));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void applyKnockout(EntityPlayer target) {
        try {
            // An already positive jrmcHar4va skips the whole knockout, so repeated hits do not
            // reset state, stamina or effects.
            if (JRMCoreH.getInt(target, "jrmcHar4va") > 0) {
                return;
            }
            JRMCoreH.setInt(6, target, "jrmcHar4va");
            int race = JRMCoreH.getByte(target, "jrmcRace");
            int state = JRMCoreH.getByte(target, "jrmcState");
            // Race 4 keeps its state capped at 4; every other race is reset to state 0.
            JRMCoreH.setByte(race == 4 ? Math.min(state, 4) : 0, target, "jrmcState");
            JRMCoreH.setByte(0, target, "jrmcState2");
            JRMCoreH.setByte(0, target, "jrmcRelease");
            DBCAStamina.setCurStamina(target, BigInteger.ZERO, true);
            String effects = JRMCoreH.getString(target, "jrmcStatusEff");
            JRMCoreH.StusEfcts(19, effects, target, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Result of a player damage attempt; handled false leaves native damage in place, duplicate
     * marks a second report of an already applied hit, and damage is never null.
     */
    public static final class Application {
        public final boolean handled;
        public final boolean duplicate;
        public final BigInteger damage;
        public final boolean fatal;

        Application(boolean handled, boolean duplicate, BigInteger damage) {
            this(handled, duplicate, damage, false);
        }

        Application(boolean handled, boolean duplicate, BigInteger damage, boolean fatal) {
            this.handled = handled;
            this.duplicate = duplicate;
            this.damage = damage == null ? BigInteger.ZERO : damage;
            this.fatal = fatal;
        }

        static Application notHandled() {
            return new Application(false, false, BigInteger.ZERO);
        }
    }

    /**
     * Outcome of resolveDamage; offense is the attack service value, incoming is the pre-defense
     * amount, and cancelNative is set only on gated results.
     */
    private static final class Resolution {
        final boolean accepted;
        final BigInteger damage;
        final BigInteger offense;
        final BigInteger incoming;
        final DBCACombatDefenseMath.Result defense;
        final boolean forceKnockout;
        final boolean externalKnockoutDecision;
        final boolean cancelNative;

        Resolution(boolean accepted,
                   BigInteger damage,
                   DBCACombatDefenseMath.Result defense,
                   boolean forceKnockout,
                   boolean externalKnockoutDecision,
                   boolean cancelNative,
                   BigInteger offense,
                   BigInteger incoming) {
            this.accepted = accepted;
            this.damage = damage == null ? BigInteger.ZERO : damage;
            this.defense = defense;
            this.forceKnockout = forceKnockout;
            this.externalKnockoutDecision = externalKnockoutDecision;
            this.cancelNative = cancelNative;
            this.offense = offense == null ? BigInteger.ZERO : offense;
            this.incoming = incoming == null ? BigInteger.ZERO : incoming;
        }

        /**
         * No usable damage; the caller lets native handling proceed.
         */
        static Resolution rejected() {
            return new Resolution(false, BigInteger.ZERO, null, false, false, false,
                    BigInteger.ZERO, BigInteger.ZERO);
        }

        /**
         * The attack service blocked the hit; the caller cancels native damage and applies none.
         */
        static Resolution gated() {
            return new Resolution(false, BigInteger.ZERO, null, false, false, true,
                    BigInteger.ZERO, BigInteger.ZERO);
        }
    }
}
