/*
 * Keeps an exact, arbitrarily large life total for NPC entities in their entity NBT data, mirrors
 * it onto the entity's float health and attribute, and broadcasts it to nearby clients. Each
 * entity's current and maximum life sit in a LifeState cached in a weak map, which state() loads
 * from the NBT keys on first use. setMaximum, configureSagaMission, setCurrent and
 * damageAndGetAmount each change that state under its lock, then call persist,
 * applyCosmeticProjection and, except in configureSagaMission, sync, in that order. Damage enters
 * through damageAndGetAmount after a cancellable high-damage event. resolveDamage, the
 * capture/consume pair and applyCustomNpcResistances turn float or attack damage into exact
 * amounts.
 */
package com.zendarel.dbcadditions.integration.customnpcs;

import com.zendarel.dbcadditions.combat.DBCACombatAttackService;
import com.zendarel.dbcadditions.combat.DBCACombatSources;
import com.zendarel.dbcadditions.combat.DBCAHighDamageEvent;
import com.zendarel.dbcadditions.packets.DBUPacketDamageSync;
import com.zendarel.dbcadditions.packets.DBUPacketStoryLifeSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.utils.AttributeUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;

/**
 * Static-only holder; the private constructor stops instances, and each method reaches life data
 * through its entity argument.
 */
public final class DBCAStoryLife {

    /**
     * NBT keys written by persist; current and maximum are stored as base-10 strings, so values
     * beyond long range survive saving.
     */
    public static final String MANAGED_KEY = "dbca:storyManaged";
    public static final String CURRENT_KEY = "dbca:storyLife";
    public static final String MAXIMUM_KEY = "dbca:storyMaxLife";
    public static final String DEATH_HANDLED_KEY = "dbca:storyDeathHandled";
    /**
     * Set by configureSagaMission and read by isSagaMissionNpc; no method here removes it.
     */
    public static final String SAGA_MISSION_KEY = "dbca:sagaMissionNpc";

    /**
     * Alternative keys still accepted by isManaged and load. persist keeps writing LEGACY_RAW_MAX
     * as a mirror of the maximum, while the long and double forms are only read here and are
     * removed by recoverStaleCustomNpcDeath.
     */
    public static final String LEGACY_RAW_MAX = "DBCA_NewMaxHealth";
    public static final String LEGACY_DOUBLE_MAX = "DBCA_NewMaxHealthD";
    public static final String LEGACY_LONG_MAX = "DBCA_NewMaxHealthL";

    /**
     * Integer part of Float.MAX_VALUE, built from its decimal string; maxima up to this bound are
     * projected directly as floats, larger ones proportionally.
     */
    private static final BigInteger FLOAT_MAX_INTEGER = new BigDecimal(Float.toString(Float.MAX_VALUE)).toBigInteger();
    /**
     * Fixed-point scale for the current/maximum ratio in the over-range projection, giving six
     * decimal digits.
     */
    private static final BigInteger RATIO_SCALE = BigInteger.valueOf(1_000_000L);
    /**
     * Weak keys let an entity's entry go once nothing else references the entity; the synchronized
     * wrapper locks on the map itself, the same monitor state() takes for its load-and-put.
     */
    private static final Map<EntityLivingBase, LifeState> CACHE = Collections.synchronizedMap(new WeakHashMap<EntityLivingBase, LifeState>());
    /**
     * Per-thread nesting count of projections, so a projection started inside another is still
     * reported by isProjectionWrite until the outermost one ends.
     */
    private static final ThreadLocal<Integer> PROJECTION_DEPTH = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };
    /**
     * Hand-off slot between captureNativeNpcDamage and consumeNativeNpcDamage on one thread; it
     * holds at most one pending capture, and a new capture replaces an unconsumed one.
     */
    private static final ThreadLocal<NativeNpcDamage> NATIVE_NPC_DAMAGE = new ThreadLocal<NativeNpcDamage>();

    private DBCAStoryLife() {
    }

    /**
     * Matches by runtime class name: any living entity whose class is in the noppes.npcs.entity
     * package and whose name contains EntityNPC or EntityCustomNpc qualifies.
     */
    public static boolean isCustomNpc(Entity entity) {
        if (!(entity instanceof EntityLivingBase)) {
            return false;
        }

        String className = entity.getClass().getName();
        return className != null
            && className.startsWith("noppes.npcs.entity.")
            && (className.contains("EntityNPC") || className.contains("EntityCustomNpc"));
    }

    /**
     * Managed means the managed flag is set or any current or legacy maximum key is present with
     * the checked tag type, so data carrying only a maximum key still counts.
     */
    public static boolean isManaged(EntityLivingBase living) {
        if (living == null) {
            return false;
        }

        NBTTagCompound data = living.getEntityData();
        return data != null && (
            data.func_74767_n(MANAGED_KEY)
            || data.func_150297_b(MAXIMUM_KEY, 8)
            || data.func_150297_b(LEGACY_RAW_MAX, 8)
            || data.func_150297_b(LEGACY_LONG_MAX, 99)
            || data.func_150297_b(LEGACY_DOUBLE_MAX, 99)
        );
    }

    /**
     * True when configureSagaMission marked the entity, or when its class is in the
     * RalveNor.DragonBC.common.Npcs.Entity package and it carries the jrmcSpawnInitiatedIMP key.
     */
    public static boolean isSagaMissionNpc(EntityLivingBase living) {
        if (living == null) {
            return false;
        }

        NBTTagCompound data = living.getEntityData();
        if (data == null) {
            return false;
        }

        String className = living.getClass().getName();
        return data.func_74767_n(SAGA_MISSION_KEY) || (className.startsWith("RalveNor.DragonBC.common.Npcs.Entity")
            && data.func_150297_b("jrmcSpawnInitiatedIMP", 8));
    }

    /**
     * Acts only on a managed CustomNPCs entity that passes func_70089_S and has func_110143_aJ
     * above zero. On success every story-life key except the saga flag is removed, so isManaged
     * turns false and a later setMaximum or load starts fresh.
     */
    public static boolean recoverStaleCustomNpcDeath(EntityLivingBase living) {
        if (!isCustomNpc(living) || !isManaged(living) || !living.func_70089_S() || !(living.func_110143_aJ() > 0.0F)) {
            return false;
        }

        // A living NPC whose stored life is still zero from an earlier death gets its story life cleared.
        NBTTagCompound data = living.getEntityData();
        // The stored current must be exactly the string 0, the form persist writes after lethal
        // damage.
        if (!data.func_74767_n(DEATH_HANDLED_KEY) || !"0".equals(data.func_74779_i(CURRENT_KEY))) {
            return false;
        }

        data.func_82580_o(MANAGED_KEY);
        data.func_82580_o(CURRENT_KEY);
        data.func_82580_o(MAXIMUM_KEY);
        data.func_82580_o(DEATH_HANDLED_KEY);
        data.func_82580_o(LEGACY_RAW_MAX);
        data.func_82580_o(LEGACY_DOUBLE_MAX);
        data.func_82580_o(LEGACY_LONG_MAX);
        // Without this the cached LifeState would keep the zero life, and the next persist would
        // write it back.
        CACHE.remove(living);
        return true;
    }

    /**
     * Applies a positive maximum from jrmcSpawnInitiatedCHPB with refill, making the entity
     * managed at full life. A missing world or key, a zero or unparsable value, or any thrown
     * error returns false.
     */
    public static boolean adoptSpawnHealth(EntityLivingBase living) {
        if (living == null || living.field_70170_p == null) {
            return false;
        }

        NBTTagCompound data = living.getEntityData();
        if (data == null || !data.func_150297_b("jrmcSpawnInitiatedCHPB", 8)) {
            return false;
        }

        try {
            BigInteger maximum = parseNonNegative(data.func_74779_i("jrmcSpawnInitiatedCHPB"));
            if (maximum == null || maximum.signum() <= 0) {
                return false;
            }

            setMaximum(living, maximum, true);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reuses or loads the cached state, then writes, projects and broadcasts it, so data holding
     * only legacy keys is rewritten under the current keys.
     */
    public static void initialize(EntityLivingBase living) {
        if (!isManaged(living)) {
            return;
        }

        LifeState state = state(living);
        persist(living, state);
        applyCosmeticProjection(living, state);
        sync(living, state);
    }

    /**
     * Reprojects the cached exact values onto the float health and attribute without persisting or
     * syncing.
     */
    public static void refreshCosmetic(EntityLivingBase living) {
        if (!isManaged(living)) {
            return;
        }

        applyCosmeticProjection(living, state(living));
    }

    /**
     * Sends the pair only to the given player, unlike sync, which broadcasts within a 128 radius
     * of the entity.
     */
    public static void syncTo(EntityLivingBase living, EntityPlayerMP player) {
        if (living == null || player == null || !isManaged(living)) {
            return;
        }

        LifeState state = state(living);
        DBUPackets.sendToClient(new DBUPacketStoryLifeSync(living, state.current, state.maximum), player);
    }

    /**
     * Unmanaged entities report zero and are not loaded into the cache.
     */
    public static BigInteger getCurrent(EntityLivingBase living) {
        return isManaged(living) ? state(living).current : BigInteger.ZERO;
    }

    public static BigInteger getMaximum(EntityLivingBase living) {
        return isManaged(living) ? state(living).maximum : BigInteger.ZERO;
    }

    /**
     * Makes the entity managed even if it was not. The maximum is forced to at least 1; current is
     * refilled when refill is set or life is already zero, otherwise only clamped down. Example:
     * current 500, new maximum 300, refill false leaves current 300.
     */
    public static void setMaximum(EntityLivingBase living, BigInteger maximum, boolean refill) {
        if (living == null) {
            return;
        }

        NBTTagCompound data = living.getEntityData();
        data.func_74757_a(MANAGED_KEY, true);
        LifeState state = state(living);
        synchronized (state) {
            state.maximum = positive(maximum);
            if (refill || state.current.signum() <= 0) {
                state.current = state.maximum;
            }
            if (state.current.compareTo(state.maximum) > 0) {
                state.current = state.maximum;
            }
            // Any positive life re-arms the death trigger in damageAndGetAmount.
            if (state.current.signum() > 0) {
                state.deathHandled = false;
            }
            persist(living, state);
            applyCosmeticProjection(living, state);
            sync(living, state);
        }
    }

    /**
     * Strips both jrmcSpawnInitiatedCHP keys, so adoptSpawnHealth later finds no spawn value and
     * returns false; life is set full at the given maximum, at least 1.
     */
    public static void configureSagaMission(EntityLivingBase living, BigInteger maximum) {
        if (living == null) {
            return;
        }

        NBTTagCompound data = living.getEntityData();
        data.func_74757_a(SAGA_MISSION_KEY, true);
        data.func_82580_o("jrmcSpawnInitiatedCHP");
        data.func_82580_o("jrmcSpawnInitiatedCHPB");
        data.func_74757_a(MANAGED_KEY, true);

        LifeState state = state(living);
        synchronized (state) {
            state.maximum = positive(maximum);
            state.current = state.maximum;
            state.deathHandled = false;
            persist(living, state);
            applyCosmeticProjection(living, state);
        }
    }

    /**
     * Ignored for unmanaged entities. Null or negative input becomes zero and values above the
     * maximum are cut to it; 1200 against a maximum of 1000 stores 1000.
     */
    public static void setCurrent(EntityLivingBase living, BigInteger current) {
        if (living == null || !isManaged(living)) {
            return;
        }

        LifeState state = state(living);
        synchronized (state) {
            BigInteger accepted = nonNegative(current).min(state.maximum);
            state.current = accepted;
            if (accepted.signum() > 0) {
                state.deathHandled = false;
            }
            persist(living, state);
            applyCosmeticProjection(living, state);
            sync(living, state);
        }
    }

    /**
     * NaN is ignored; non-positive values become zero and fractions are dropped, so 7.9 stores 7
     * and -3.0 stores 0.
     */
    public static void setCurrentFromVanilla(EntityLivingBase living, float current) {
        if (living == null || Float.isNaN(current)) {
            return;
        }

        BigInteger exact = current <= 0.0F
            ? BigInteger.ZERO
            : BigDecimal.valueOf(current).setScale(0, RoundingMode.DOWN).toBigInteger();
        setCurrent(living, exact);
    }

    /**
     * Non-positive amounts are ignored. The sum goes through setCurrent, which clamps it to the
     * maximum and does nothing for an unmanaged entity.
     */
    public static void heal(EntityLivingBase living, BigInteger amount) {
        if (living == null || amount == null || amount.signum() <= 0) {
            return;
        }
        setCurrent(living, getCurrent(living).add(amount));
    }

    /**
     * True whenever the damage path ran, even when the event canceled it or reduced it to zero;
     * false only for null, unmanaged or non-positive input.
     */
    public static boolean damage(EntityLivingBase living, DamageSource source, BigInteger amount) {
        return damageAndGetAmount(living, source, amount) != null;
    }

    /**
     * Returns null when not applicable, zero when the event is canceled or leaves a non-positive
     * amount, and otherwise the post-event amount, which is also what the damage packet carries.
     */
    public static BigInteger damageAndGetAmount(
        EntityLivingBase living,
        DamageSource source,
        BigInteger amount
    ) {
        if (living == null || !isManaged(living) || amount == null || amount.signum() <= 0) {
            return null;
        }

        DBCAHighDamageEvent damageEvent = DBCAHighDamageEvent.post(living, source, amount);
        if (damageEvent.isCanceled()) {
            return BigInteger.ZERO;
        }
        amount = damageEvent.getAmount();
        if (amount.signum() <= 0) {
            return BigInteger.ZERO;
        }

        boolean callDeath = false;
        LifeState state = state(living);
        synchronized (state) {
            // The zero check below depends on DBCAStoryLifeMath.damage returning exactly zero once
            // life runs out.
            state.current = DBCAStoryLifeMath.damage(state.current, amount);
            // Death fires only once until life is restored above zero.
            if (state.current.signum() == 0 && !state.deathHandled) {
                state.deathHandled = true;
                callDeath = true;
            }
            persist(living, state);
            applyCosmeticProjection(living, state);
            sync(living, state);
        }

        // The damage packet and the death call run after the lock is released, so code they
        // trigger does not run while holding this entity's state lock; errors in either are
        // swallowed and leave the returned amount unchanged.
        try {
            DBUPackets.sendToAllAround(
                new DBUPacketDamageSync(living.func_110124_au(), amount),
                living.field_71093_bK,
                living.field_70165_t,
                living.field_70163_u,
                living.field_70161_v,
                128.0
            );
        } catch (Throwable ignored) {
        }

        if (callDeath) {
            try {
                // A null source falls back to DamageSource.field_76377_j.
                living.func_70645_a(source == null ? DamageSource.field_76377_j : source);
            } catch (Throwable ignored) {
            }
        }
        return amount;
    }

    /**
     * Player attacks take the exact damage from DBCACombatAttackService, or zero when gated, then
     * pass through CustomNPCs resistances, ignoring rawDamage. Other sources round the float up:
     * 2.3 becomes 3 and 0.2 becomes 1; zero, negative or NaN gives zero.
     */
    public static BigInteger resolveDamage(
        EntityLivingBase living,
        DamageSource source,
        float rawDamage
    ) {
        Entity attacker = DBCACombatSources.attacker(source);
        if (attacker instanceof EntityPlayer) {
            DBCACombatAttackService.Attack attack = DBCACombatAttackService.attackFor(
                (EntityPlayer) attacker, living, source);
            if (attack.gated) {
                return BigInteger.ZERO;
            }
            return applyCustomNpcResistances(living, source, attack.damage);
        }
        if (rawDamage <= 0.0F || Float.isNaN(rawDamage)) {
            return BigInteger.ZERO;
        }
        return BigDecimal.valueOf(rawDamage).setScale(0, RoundingMode.CEILING).toBigInteger().max(BigInteger.ONE);
    }

    /**
     * Invalid or non-positive values return early, leaving any earlier capture in place.
     */
    public static void captureNativeNpcDamage(
        EntityLivingBase living,
        DamageSource source,
        float beforeResistance
    ) {
        if (living == null || source == null || beforeResistance <= 0.0F || Float.isNaN(beforeResistance)) {
            return;
        }

        NATIVE_NPC_DAMAGE.set(new NativeNpcDamage(living, source, beforeResistance));
    }

    /**
     * Clears the slot before checking it, so a stale capture cannot reach a later hit. Returns
     * null when nothing was captured for this exact entity and source instance, compared by
     * identity, which keeps "no capture" apart from zero damage.
     */
    public static BigInteger consumeNativeNpcDamage(
        EntityLivingBase living,
        DamageSource source,
        float nativeFinal
    ) {
        NativeNpcDamage nativeDamage = NATIVE_NPC_DAMAGE.get();
        NATIVE_NPC_DAMAGE.remove();
        if (nativeDamage == null || nativeDamage.living != living || nativeDamage.source != source) {
            return null;
        }

        if (nativeFinal <= 0.0F || Float.isNaN(nativeFinal)) {
            return BigInteger.ZERO;
        }

        // Player example: captured 20, native final 5 gives ratio 0.25, so attack damage 1,000,000
        // becomes 250,000, rounded up. Non-player damage is the native float rounded up.
        Entity attacker = DBCACombatSources.attacker(source);
        if (attacker instanceof EntityPlayer) {
            DBCACombatAttackService.Attack attack = DBCACombatAttackService.attackFor(
                (EntityPlayer) attacker, living, source);
            if (attack.gated || attack.damage.signum() <= 0) {
                return BigInteger.ZERO;
            }
            // Scale the exact attack damage by the reduction the native NPC code applied.
            BigDecimal ratio = BigDecimal.valueOf(nativeFinal)
                .divide(BigDecimal.valueOf(nativeDamage.beforeResistance), 32, RoundingMode.HALF_UP);
            if (ratio.signum() <= 0) {
                return BigInteger.ZERO;
            }
            return new BigDecimal(attack.damage)
                .multiply(ratio)
                .setScale(0, RoundingMode.CEILING)
                .toBigInteger();
        }
        return BigDecimal.valueOf(nativeFinal).setScale(0, RoundingMode.CEILING).toBigInteger();
    }

    /**
     * Probes with one point of damage; since results round up, only disableDamage or a multiplier
     * of zero or below yields zero.
     */
    public static boolean blocksCustomNpcDamage(EntityLivingBase living, DamageSource source) {
        return isCustomNpc(living) && applyCustomNpcResistances(living, source, BigInteger.ONE).signum() == 0;
    }

    /**
     * Non-applicable input returns the damage as is, with null giving zero and negatives clamped
     * to zero. A missing field or method throws and is caught, and an unmatched damage type passes
     * through, both leaving the damage unchanged.
     */
    private static BigInteger applyCustomNpcResistances(
        EntityLivingBase living,
        DamageSource source,
        BigInteger damage
    ) {
        if (living == null || source == null || damage == null || damage.signum() <= 0 || !isCustomNpc(living)) {
            return damage == null ? BigInteger.ZERO : damage.max(BigInteger.ZERO);
        }

        try {
            // CustomNPCs resistances are read reflectively; a value of 1 means no change, 2 means immune.
            Object stats = readField(living, "stats");
            Object resistance = readField(stats, "resistances");
            if (resistance == null) {
                return damage;
            }
            if (readBoolean(resistance, "disableDamage", false)) {
                return BigInteger.ZERO;
            }

            // Only four groups of source type strings have a resistance; the ki group counts only
            // when getKiResistance returns a Number.
            String damageType = source.func_76355_l();
            float reduction = 1.0F;
            boolean matched = false;
            if ("arrow".equals(damageType) || "thrown".equals(damageType)) {
                reduction = readFloat(resistance, "arrow", 1.0F);
                matched = true;
            } else if ("player".equals(damageType) || "mob".equals(damageType)) {
                reduction = readFloat(resistance, "playermelee", 1.0F);
                matched = true;
            } else if ("explosion".equals(damageType) || "explosion.player".equals(damageType)) {
                reduction = readFloat(resistance, "explosion", 1.0F);
                matched = true;
            } else if ("EnergyAttack".equals(damageType) || "causeEnExplosion".equals(damageType)) {
                Object value = resistance.getClass().getMethod("getKiResistance").invoke(resistance);
                if (value instanceof Number) {
                    reduction = ((Number) value).floatValue();
                    matched = true;
                }
            }
            if (!matched) {
                return damage;
            }

            // Multiplier is 2 minus the resistance: 1.5 gives 0.5, so 1000 becomes 500, while 0.75
            // gives 1.25 and 1250. Results round up, so 3 at 0.5 becomes 2. Float.toString
            // supplies the short decimal form rather than the float's full binary expansion.
            float multiplier = 2.0F - reduction;
            if (!(multiplier > 0.0F) || Float.isNaN(multiplier)) {
                return BigInteger.ZERO;
            }
            return new BigDecimal(damage)
                .multiply(new BigDecimal(Float.toString(multiplier)))
                .setScale(0, RoundingMode.CEILING)
                .toBigInteger();
        } catch (Throwable ignored) {
            return damage;
        }
    }

    /**
     * Runs the resistance step on one million and divides back to six decimals, so resistance 1.5
     * gives 0.5 and a non-CustomNPCs entity gives 1. Results are clamped to 0..1, so resistances
     * below 1 report 1.
     */
    public static float customNpcResistanceMultiplier(EntityLivingBase living, DamageSource source) {
        BigInteger scale = new BigInteger("1000000");
        BigInteger reduced = applyCustomNpcResistances(living, source, scale);
        if (reduced == null || reduced.signum() <= 0) {
            return 0.0F;
        }
        BigDecimal ratio = new BigDecimal(reduced).divide(new BigDecimal(scale), 6, RoundingMode.HALF_UP);
        return Math.max(0.0F, Math.min(1.0F, ratio.floatValue()));
    }

    /**
     * Class.getField finds only public fields, inherited ones included; a null owner yields null,
     * which carries a missing stats object through to the resistance null check.
     */
    private static Object readField(Object owner, String name) throws Exception {
        if (owner == null) {
            return null;
        }
        Field field = owner.getClass().getField(name);
        return field.get(owner);
    }

    /**
     * A null or non-Number value gives the fallback; a field that does not exist still throws.
     */
    private static float readFloat(Object owner, String name, float fallback) throws Exception {
        Object value = readField(owner, name);
        return value instanceof Number ? ((Number) value).floatValue() : fallback;
    }

    /**
     * A null or non-Boolean value gives the fallback; a field that does not exist still throws.
     */
    private static boolean readBoolean(Object owner, String name, boolean fallback) throws Exception {
        Object value = readField(owner, name);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    /**
     * True while the calling thread is inside applyCosmeticProjection, at any nesting depth.
     */
    public static boolean isProjectionWrite() {
        return PROJECTION_DEPTH.get() > 0;
    }

    /**
     * Both parse helpers pass straight through to DBCAStoryLifeMath.
     */
    public static BigInteger parsePositive(String raw) {
        return DBCAStoryLifeMath.parsePositive(raw);
    }

    public static BigInteger parseNonNegative(String raw) {
        return DBCAStoryLifeMath.parseNonNegative(raw);
    }

    /**
     * The unlocked get serves the common case; the locked recheck makes two threads loading the
     * same entity share one LifeState.
     */
    private static LifeState state(EntityLivingBase living) {
        LifeState state = CACHE.get(living);
        if (state != null) {
            return state;
        }

        synchronized (CACHE) {
            state = CACHE.get(living);
            if (state == null) {
                state = load(living);
                CACHE.put(living, state);
            }
            return state;
        }
    }

    /**
     * Maximum comes from the first usable source: the current key, the legacy string, the legacy
     * long, the legacy double truncated, then the base value of attribute
     * SharedMonsterAttributes.field_111267_a, or func_110138_aP without it, truncated with a floor
     * of 1. A stored zero also falls through to the attribute.
     */
    private static LifeState load(EntityLivingBase living) {
        NBTTagCompound data = living.getEntityData();
        BigInteger maximum = readString(data, MAXIMUM_KEY);
        if (maximum == null) {
            maximum = readString(data, LEGACY_RAW_MAX);
        }
        if (maximum == null && data.func_150297_b(LEGACY_LONG_MAX, 99)) {
            maximum = BigInteger.valueOf(Math.max(0L, data.func_74763_f(LEGACY_LONG_MAX)));
        }
        if (maximum == null && data.func_150297_b(LEGACY_DOUBLE_MAX, 99)) {
            maximum = BigDecimal.valueOf(Math.max(0.0D, data.func_74769_h(LEGACY_DOUBLE_MAX)))
                .setScale(0, RoundingMode.DOWN).toBigInteger();
        }
        if (maximum == null || maximum.signum() <= 0) {
            IAttributeInstance attribute = living.func_110148_a(SharedMonsterAttributes.field_111267_a);
            double vanilla = attribute == null ? living.func_110138_aP() : attribute.func_111125_b();
            maximum = BigDecimal.valueOf(Math.max(1.0D, vanilla)).setScale(0, RoundingMode.DOWN).toBigInteger();
        }

        // Without a stored current, func_110143_aJ is truncated; either way current is clamped to
        // 0..maximum, so stored 900 with maximum 500 loads as 500.
        BigInteger current = readString(data, CURRENT_KEY);
        if (current == null) {
            current = BigDecimal.valueOf(Math.max(0.0D, living.func_110143_aJ())).setScale(0, RoundingMode.DOWN).toBigInteger();
        }
        current = nonNegative(current).min(maximum);

        boolean deathHandled = data.func_74767_n(DEATH_HANDLED_KEY);
        return new LifeState(current, positive(maximum), deathHandled);
    }

    /**
     * Returns null when the key is absent with the checked type or its text fails to parse, so
     * load moves on to the next source.
     */
    private static BigInteger readString(NBTTagCompound data, String key) {
        if (data == null || !data.func_150297_b(key, 8)) {
            return null;
        }
        try {
            return parseNonNegative(data.func_74779_i(key));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Leaves the long and double legacy keys untouched; they lose priority in load once the
     * current maximum key exists.
     */
    private static void persist(EntityLivingBase living, LifeState state) {
        NBTTagCompound data = living.getEntityData();
        data.func_74757_a(MANAGED_KEY, true);
        data.func_74778_a(CURRENT_KEY, state.current.toString(10));
        data.func_74778_a(MAXIMUM_KEY, state.maximum.toString(10));
        data.func_74757_a(DEATH_HANDLED_KEY, state.deathHandled);
        data.func_74778_a(LEGACY_RAW_MAX, state.maximum.toString(10));
    }

    // Mirrors the exact life onto the vanilla float health, scaling proportionally when it exceeds float range.
    private static void applyCosmeticProjection(EntityLivingBase living, LifeState state) {
        // Raised before any write and lowered in finally, so an exception in either write cannot
        // leave the thread marked.
        beginProjection();
        try {
            float projectedMaximum;
            float projectedCurrent;

            // Within float range values convert directly, with maximum at least 1 and current no
            // higher than it.
            if (state.maximum.compareTo(FLOAT_MAX_INTEGER) <= 0) {
                projectedMaximum = Math.max(1.0F, state.maximum.floatValue());
                projectedCurrent = Math.min(projectedMaximum, state.current.floatValue());
            } else {
                // Beyond float range the maximum pins to Float.MAX_VALUE and current keeps its
                // proportion: if scaledRatio returns 500000, current projects to half of
                // Float.MAX_VALUE.
                projectedMaximum = Float.MAX_VALUE;
                BigInteger scaled = DBCAStoryLifeMath.scaledRatio(state.current, state.maximum, RATIO_SCALE);
                projectedCurrent = Float.MAX_VALUE * (scaled.floatValue() / RATIO_SCALE.floatValue());
                // A tiny positive ratio can round to zero, so a living entity is kept at 1.
                if (state.current.signum() > 0 && !(projectedCurrent > 0.0F)) {
                    projectedCurrent = 1.0F;
                }
            }

            IAttributeInstance maximum = living.func_110148_a(SharedMonsterAttributes.field_111267_a);
            if (maximum != null) {
                AttributeUtils.setBaseValueNoClamp(maximum, projectedMaximum);
            }
            // The float written is zero only when exact life is zero, otherwise at least 1 and
            // never above the projected maximum.
            living.func_70606_j(state.current.signum() <= 0
                ? 0.0F
                : Math.max(1.0F, Math.min(projectedCurrent, projectedMaximum)));
        } finally {
            endProjection();
        }
    }

    /**
     * Broadcasts only when the world is present and field_72995_K is false; send errors are
     * swallowed so they cannot interrupt a life change.
     */
    private static void sync(EntityLivingBase living, LifeState state) {
        if (living.field_70170_p == null || living.field_70170_p.field_72995_K) {
            return;
        }

        try {
            DBUPackets.sendToAllAround(
                new DBUPacketStoryLifeSync(living, state.current, state.maximum),
                living.field_71093_bK,
                living.field_70165_t,
                living.field_70163_u,
                living.field_70161_v,
                128.0
            );
        } catch (Throwable ignored) {
        }
    }

    private static void beginProjection() {
        PROJECTION_DEPTH.set(PROJECTION_DEPTH.get() + 1);
    }

    /**
     * Removes the thread-local at zero rather than storing 0, so no entry stays after the
     * outermost projection; an unmatched end also removes it.
     */
    private static void endProjection() {
        int depth = PROJECTION_DEPTH.get() - 1;
        if (depth <= 0) {
            PROJECTION_DEPTH.remove();
        } else {
            PROJECTION_DEPTH.set(depth);
        }
    }

    /**
     * Null or non-positive becomes 1, keeping every stored maximum at least 1.
     */
    private static BigInteger positive(BigInteger value) {
        return value != null && value.signum() > 0 ? value : BigInteger.ONE;
    }

    /**
     * Null or negative becomes 0.
     */
    private static BigInteger nonNegative(BigInteger value) {
        return value != null && value.signum() >= 0 ? value : BigInteger.ZERO;
    }

    /**
     * Mutable per-entity life; the mutators change it inside synchronized(state), while the
     * getters read it without the lock.
     */
    private static final class LifeState {
        BigInteger current;
        BigInteger maximum;
        /**
         * Set when lethal damage triggered the death call; cleared once life turns positive
         * through setMaximum, configureSagaMission or setCurrent.
         */
        boolean deathHandled;

        LifeState(BigInteger current, BigInteger maximum, boolean deathHandled) {
            this.current = current;
            this.maximum = maximum;
            this.deathHandled = deathHandled;
        }
    }

    /**
     * One captured pre-resistance hit, kept with its entity and source so consumeNativeNpcDamage
     * can confirm by identity that it is the same hit.
     */
    private static final class NativeNpcDamage {
        final EntityLivingBase living;
        final DamageSource source;
        final float beforeResistance;

        NativeNpcDamage(EntityLivingBase living, DamageSource source, float beforeResistance) {
            this.living = living;
            this.source = source;
            this.beforeResistance = beforeResistance;
        }
    }
}
