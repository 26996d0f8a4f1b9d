/*
 * Computes a player's derived combat and resource stats as BigInteger values and caches one
 * StatSnapshot per player UUID. getSnapshot reuses the cached snapshot until the attribute
 * revision or the attribute-context fingerprint changes; otherwise it rebuilds through computeAll.
 * computeAll loads the six stored base attributes, expands them to full attributes, and passes
 * each through computeBaseStat and then class and release multipliers. Server-side hooks write
 * base attributes to NBT and then drop or rebuild the cache entry, so the next read sees the
 * change. Name-based lookups and damage helpers read from the snapshot.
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
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAFormMastery;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DataUtils;
import com.zendarel.dbcadditions.utils.NBTPersistenceBig;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class StatManager {

    /**
     * 34 significant digits with half-up rounding, used for the BigDecimal multiplies and divides
     * here, so ratios such as release/100 keep their precision until the final rounding to an
     * integer.
     */
    public static final MathContext MC = new MathContext(34, RoundingMode.HALF_UP);

    /**
     * Fixed-point scale for applyOp's multiply and divide: a factor of 1.5 becomes 1,500,000, so
     * 10 × 1.5 is computed as 10 × 1,500,000 / 1,000,000 = 15.
     */
    private static final long SCALE = 1_000_000L;

    private static final BigDecimal ONE_BD = BigDecimal.ONE;
    private static final BigDecimal HUNDRED_BD = new BigDecimal("100");
    private static final BigDecimal ZERO_BD = BigDecimal.ZERO;

    /**
     * Keyed by player UUID. Entries are dropped by invalidate and onPlayerLogout and replaced by
     * getSnapshot and the recompute hooks.
     */
    private static final ConcurrentHashMap<UUID, StatSnapshot> cache = new ConcurrentHashMap<UUID, StatSnapshot>();

    /**
     * NBT key holding the migration level. checkAndMigrate skips a player whose stored value is at
     * least CURRENT_MIGRATION_VERSION, and isMigrated applies the same test.
     */
    private static final String MIGRATION_VERSION_KEY = "dbca_stat_migration_v";
    private static final int CURRENT_MIGRATION_VERSION = 2;

    private StatManager() { }

    /**
     * One computation result: six base attributes indexed by attribute id, and one value per
     * StatType indexed by StatType.index. The constructor fills both arrays with zero, so get on a
     * fresh snapshot returns zero rather than null.
     */
    public static final class StatSnapshot {
        public final BigInteger[] baseAttributes = new BigInteger[6];
        public final BigInteger[] computedStats = new BigInteger[StatType.values().length];
        public BigInteger lastDamageDealt = BigInteger.ZERO;
        public BigInteger lastDamageReceived = BigInteger.ZERO;
        /**
         * revision is the wall-clock time of the computation. attributeRevision and
         * contextFingerprint are the two values getSnapshot compares to decide whether the cached
         * copy is stale.
         */
        public long revision;
        public long attributeRevision;
        public long contextFingerprint;

        public StatSnapshot() {
            for (int i = 0; i < 6; i++) baseAttributes[i] = BigInteger.ZERO;
            for (int i = 0; i < computedStats.length; i++) computedStats[i] = BigInteger.ZERO;
        }

        public BigInteger get(StatType type) {
            return computedStats[type.index];
        }

        /**
         * Clamps to 0..Integer.MAX_VALUE: zero or negative gives 0, and anything above
         * 2,147,483,647 gives that maximum instead of wrapping.
         */
        public int getInt(StatType type) {
            BigInteger v = computedStats[type.index];
            if (v.signum() <= 0) return 0;
            if (v.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return Integer.MAX_VALUE;
            return v.intValue();
        }

        /**
         * Same clamp as getInt, but against the long range.
         */
        public long getLong(StatType type) {
            BigInteger v = computedStats[type.index];
            if (v.signum() <= 0) return 0L;
            if (v.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) return Long.MAX_VALUE;
            return v.longValue();
        }

        public BigInteger getLastDamageDealt() {
            return lastDamageDealt == null ? BigInteger.ZERO : lastDamageDealt;
        }

        public BigInteger getLastDamageReceived() {
            return lastDamageReceived == null ? BigInteger.ZERO : lastDamageReceived;
        }

        /**
         * Null and negative inputs are both stored as zero, so the getters only ever see
         * non-negative values.
         */
        public void setLastDamageDealt(BigInteger value) {
            lastDamageDealt = value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
        }

        public void setLastDamageReceived(BigInteger value) {
            lastDamageReceived = value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
        }
    }

    /**
     * True when the "pres" compound holds any of the three keys. Any exception while reading
     * counts as no data, so callers fall back to zero stats instead of failing.
     */
    public static boolean hasData(EntityPlayer player) {
        if (player == null) return false;
        try {
            NBTTagCompound pres = DataUtils.nbt(player, "pres");
            if (pres == null) return false;
            return pres.func_74764_b("jrmcRace")
                || pres.func_74764_b("DBCABigStats")
                || pres.func_74764_b("DBCAData");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static StatSnapshot getSnapshot(EntityPlayer player) {
        // A player without data gets a new all-zero snapshot that is never cached.
        if (player == null || !hasData(player)) return new StatSnapshot();

        long attributeRevision = DBCAAttributes.getRevision(player);
        long contextFingerprint = DBCAAttributeContext.fromPlayer(player).fingerprint();
        StatSnapshot snap = cache.get(player.func_110124_au());
        // The snapshot is rebuilt when it is missing or when either version marker differs;
        // otherwise the cached object itself is returned, so all callers share that instance.
        if (snap == null || snap.attributeRevision != attributeRevision || snap.contextFingerprint != contextFingerprint) {
            snap = computeAll(player);
            // Two threads that miss at the same time may each compute a snapshot and put it; the
            // last put is kept.
            cache.put(player.func_110124_au(), snap);
        }
        return snap;
    }

    public static StatSnapshot getOrCompute(EntityPlayer player) {
        return getSnapshot(player);
    }

    public static BigInteger getStat(EntityPlayer player, StatType type) {
        return getSnapshot(player).get(type);
    }

    public static BigInteger getBaseAttribute(EntityPlayer player, int index) {
        StatSnapshot snap = getSnapshot(player);
        // The index check runs only after getSnapshot, so an out-of-range index still refreshes
        // the cache before zero is returned.
        if (index < 0 || index >= 6) return BigInteger.ZERO;
        return snap.baseAttributes[index];
    }

    /**
     * Max body from the base-only CON value, through the same stat slot 2 that computeAll uses for
     * MAX_BODY, but without the full-attribute expansion.
     */
    public static BigInteger getUntransformedMaxBody(EntityPlayer player) {
        if (player == null || !hasData(player)) return BigInteger.ZERO;
        DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(player);
        BigInteger baseCon = DBCAFullAttributeService.getBaseOnlyAttributeBig(player, DBCAAttribute.CON, context);
        // Raised to at least 1, so a player with zero CON still gets a body value of 1.
        return computeBaseStat(DBCAAttribute.CON.getId(), context.powerType, 2, baseCon,
            context.race, readClass(player), JRMCoreH.getStatIncreases(context.powerType, context.race, readClass(player)), player).max(BigInteger.ONE);
    }

    public static void invalidate(UUID playerUUID) {
        cache.remove(playerUUID);
    }

    public static void invalidate(EntityPlayer player) {
        if (player != null) cache.remove(player.func_110124_au());
    }

    /**
     * Null, zero or negative input gives zero; positive values round half-up, so 2.5 becomes 3 and
     * 2.4 becomes 2.
     */
    private static BigInteger roundBD(BigDecimal bd) {
        if (bd == null || bd.signum() <= 0) return BigInteger.ZERO;
        return bd.setScale(0, RoundingMode.HALF_UP).toBigInteger();
    }

    /**
     * Each mulRound overload returns zero as soon as either operand is non-positive, so chained
     * multiplies never produce a negative stat. For example, 7 × 1.5 = 10.5 rounds to 11.
     */
    private static BigInteger mulRound(BigInteger value, BigDecimal multiplier) {
        if (value.signum() <= 0 || multiplier == null || multiplier.signum() <= 0) return BigInteger.ZERO;
        return roundBD(new BigDecimal(value).multiply(multiplier, MC));
    }

    private static BigInteger mulRound(BigDecimal value, BigDecimal multiplier) {
        if (value == null || value.signum() <= 0 || multiplier == null || multiplier.signum() <= 0) return BigInteger.ZERO;
        return roundBD(value.multiply(multiplier, MC));
    }

    /**
     * The float goes through BigDecimal.valueOf, which widens it to double first, so 0.1f becomes
     * 0.10000000149011612 rather than exactly 0.1.
     */
    private static BigInteger mulRound(BigInteger value, float multiplier) {
        if (value.signum() <= 0 || multiplier <= 0f) return BigInteger.ZERO;
        return mulRound(value, BigDecimal.valueOf(multiplier));
    }

    private static BigInteger mulRound(BigDecimal value, float multiplier) {
        if (value == null || value.signum() <= 0 || multiplier <= 0f) return BigInteger.ZERO;
        return mulRound(value, BigDecimal.valueOf(multiplier));
    }

    public static StatSnapshot computeAll(EntityPlayer player) {
        return computeAll(player, DBCAAttributeContext.fromPlayer(player));
    }

    public static StatSnapshot computeAll(EntityPlayer player, DBCAAttributeContext context) {
        StatSnapshot snap = new StatSnapshot();
        if (player == null || !hasData(player)) return snap;

        // A null context is rebuilt from the player, so both entry points compute from the same
        // inputs.
        if (context == null) context = DBCAAttributeContext.fromPlayer(player);
        BigInteger[] biAttrs = NBTPersistenceBig.loadBaseAttributesBI(player);
        for (int i = 0; i < 6; i++) {
            // Null slots from storage are treated as zero.
            snap.baseAttributes[i] = biAttrs[i] != null ? biAttrs[i] : BigInteger.ZERO;
        }

        int race = context.race;
        int cls = readClass(player);
        int pwr = context.powerType;
        int release = context.release;

        float[] statInc = JRMCoreH.getStatIncreases(pwr, race, cls);

        // Release is clamped to 0..150 and divided by 100: 75 gives 0.75, 200 gives 1.5, and -10
        // gives 0.
        BigDecimal releaseRatio = BigDecimal.valueOf(Math.max(0, Math.min(150, release))).divide(HUNDRED_BD, MC);
        // Damage multiplier = release ratio × (1 + bonus/100). With a bonus of 20, release 100
        // gives 1.2 and release 50 gives 0.6, so release below 100 lowers damage. The defense
        // multiplier below follows the same pattern.
        BigDecimal releaseDamageMul = releaseRatio.multiply(ONE_BD.add(
            BigDecimal.valueOf(com.zendarel.dbcadditions.DBCAConfig.ReleaseDamageBonusPer100).divide(HUNDRED_BD, MC), MC), MC);
        BigDecimal releaseDefenseMul = releaseRatio.multiply(ONE_BD.add(
            BigDecimal.valueOf(com.zendarel.dbcadditions.DBCAConfig.ReleaseDefenseBonusPer100).divide(HUNDRED_BD, MC), MC), MC);

        BigInteger[] full = new BigInteger[6];
        // Full attributes are stored by getId, so each DBCAAttribute id has to fall in 0..5 to fit
        // this six-slot array.
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            int id = attribute.getId();
            full[id] = DBCAFullAttributeService.getFullAttributeBig(player, attribute, context, false, snap.baseAttributes[id]);
        }
        BigInteger str = full[0];
        BigInteger dex = full[1];
        BigInteger con = full[2];
        BigInteger wil = full[3];
        BigInteger mnd = full[4];
        BigInteger spi = full[5];

        BigDecimal classStr = classMul(player, 0);
        BigDecimal classDex = classMul(player, 1);
        BigDecimal classWil = classMul(player, 3);
        BigDecimal classSpi = classMul(player, 5);

        // In each call the first number selects the bonus and race-multiplier entry, and the third
        // selects the statInc slot. Melee uses 0/0, defense 1/1, ki 3/4, body 2/2, charging 1/7,
        // energy 5/5 and stamina 2/3.
        BigInteger meleeBase = computeBaseStat(0, pwr, 0, str, race, cls, statInc, player);
        BigInteger meleeDmg = applyRound(meleeBase, classStr, releaseDamageMul);
        BigInteger defenseBase = computeBaseStat(1, pwr, 1, dex, race, cls, statInc, player);
        BigInteger defense = applyRound(defenseBase, classDex, releaseDefenseMul);

        BigInteger kiBase = computeBaseStat(3, pwr, 4, wil, race, cls, statInc, player);
        BigInteger kiPower = applyRound(kiBase, classWil, releaseDamageMul);

        BigInteger bodyBase = computeBaseStat(2, pwr, 2, con, race, cls, statInc, player);
        // Body and stamina get no class or release factor. Multiplying by one still goes through
        // mulRound, which turns a non-positive base into zero.
        BigInteger maxBody = applyRound(bodyBase, ONE_BD, ONE_BD);

        // Passive regen = (wil × classWil, rounded, + mnd) × PassiveChargingMultiplier × release
        // ratio. With wil 100, classWil 1.5, mnd 50, a multiplier of 2 and release 50: (150 + 50)
        // × 2 = 400, then × 0.5 = 200.
        BigInteger passiveBase = mulRound(mulRound(wil, classWil).add(mnd),
            BigDecimal.valueOf(com.zendarel.dbcadditions.DBCAConfig.PassiveChargingMultiplier));
        BigInteger passiveRegen = mulRound(passiveBase, releaseRatio);

        BigInteger chargingBase = computeBaseStat(1, pwr, 7, dex, race, cls, statInc, player);
        // Charging speed uses the plain release ratio, without the configured damage bonus.
        BigInteger chargingSpeed = applyRound(chargingBase, classDex, releaseRatio);

        BigInteger will = applyRound(wil, classWil, ONE_BD);
        BigInteger maxEnergyStat = computeBaseStat(5, pwr, 5, spi, race, cls, statInc, player);
        BigInteger maxEnergy = applyRound(maxEnergyStat, classSpi, ONE_BD);

        BigInteger maxStaminaStat = computeBaseStat(2, pwr, 3, con, race, cls, statInc, player);
        BigInteger maxStamina = applyRound(maxStaminaStat, ONE_BD, ONE_BD);

        // The speeds read the full dex and mnd values directly, with no class multiplier.
        BigInteger runningSpeed = speedIncrementPct(dex);
        BigInteger flyingSpeed  = speedIncrementPct(mnd);

        // STRENGTH and MELEE_DAMAGE hold the same value. Any StatType not assigned here keeps the
        // zero set by the constructor.
        snap.computedStats[StatType.STRENGTH.index]     = meleeDmg;
        snap.computedStats[StatType.MELEE_DAMAGE.index]  = meleeDmg;
        snap.computedStats[StatType.DEFENSE.index]         = defense;
        snap.computedStats[StatType.KI_POWER.index]        = kiPower;
        snap.computedStats[StatType.PASSIVE_REGEN.index]   = passiveRegen;
        snap.computedStats[StatType.CHARGING_SPEED.index]  = chargingSpeed;
        snap.computedStats[StatType.WILL.index]            = will;
        snap.computedStats[StatType.MAX_BODY.index]     = maxBody;
        snap.computedStats[StatType.MAX_ENERGY.index]      = maxEnergy;
        snap.computedStats[StatType.MAX_STAMINA.index]     = maxStamina;
        snap.computedStats[StatType.RUNNING_SPEED.index]   = runningSpeed;
        snap.computedStats[StatType.FLYING_SPEED.index]    = flyingSpeed;

        snap.revision = System.currentTimeMillis();
        // Revision and fingerprint are stamped on the snapshot so getSnapshot can tell later
        // whether it is still current.
        snap.attributeRevision = DBCAAttributes.getRevision(player);
        snap.contextFingerprint = context.fingerprint();
        return snap;
    }

    /**
     * Rounds twice, once after each factor. For base 10, class 1.25 and extra 0.5: 12.5 rounds to
     * 13, then 6.5 rounds to 7, whereas a single product 6.25 would give 6.
     */
    private static BigInteger applyRound(BigInteger base, BigDecimal classMul, BigDecimal extraMul) {
        return mulRound(mulRound(base, classMul), extraMul);
    }

    /** 5 percent per full 100,000,000 of the attribute, capped at the configured percentage. */
    private static BigInteger speedIncrementPct(BigInteger attr) {
        if (attr == null || attr.signum() <= 0) return BigInteger.ZERO;
        // A negative configured cap is treated as zero.
        long capPct = Math.max(0, com.zendarel.dbcadditions.DBCAConfig.SpeedCapPct);
        // Integer division truncates: 199,999,999 gives 0, 250,000,000 gives 10, and with a cap of
        // 25, 600,000,000 (30) is returned as 25.
        BigInteger val = attr.divide(BigInteger.valueOf(100_000_000L)).multiply(BigInteger.valueOf(5L));
        if (val.compareTo(BigInteger.valueOf(capPct)) > 0) return BigInteger.valueOf(capPct);
        return val;
    }

    public static BigInteger computeBaseStat(
            int attributeID,
            int powerType,
            int statIdx,
            BigInteger attribute,
            int race,
            int cls,
            float[] statInc,
            EntityPlayer player) {
        // A stat index past the end of statInc uses the last entry; for example, slot 7 with six
        // increases reads slot 5.
        int clampedStat = Math.min(statIdx, statInc.length - 1);
        BigInteger bs = mulRound(attribute, statInc[clampedStat]);
        long bonusRace  = JRMCoreH.getStatBonus(powerType, race, cls, clampedStat, false);
        long bonusClass = JRMCoreH.getStatBonus(powerType, race, cls, clampedStat, true);
        // Race and class bonuses are percentage points added to 100. With bonuses 20 and 10 the
        // value is multiplied by 130 and integer-divided by 100, so 77 gives 100 (100.1
        // truncated).
        BigInteger totalBonus = BigInteger.valueOf(100L + bonusRace + bonusClass);
        BigInteger value = bs.multiply(totalBonus).divide(BigInteger.valueOf(100L));
        // Stored bonus entries are applied only when the config flag is on, the attribute id is
        // 0..5, and a player is given.
        if (JRMCoreConfig.JRMCABonusOn && attributeID > -1 && attributeID <= 5 && player != null) {
            value = applyNBTBonus(value, player, attributeID);
        }
        // Power type 1 also applies a race and class attribute multiplier. Races above 5 read row
        // 0 of the table.
        if (powerType == 1 && attributeID > -1 && attributeID <= 5) {
            double multiplier = JGConfigRaces.CONFIG_RACES_ATTRIBUTE_MULTI[race > 5 ? 0 : race][cls][attributeID];
            value = mulRound(value, BigDecimal.valueOf(multiplier));
        }
        return value;
    }

    public static BigInteger computeBaseStat(
            int attributeID,
            int powerType,
            int statIdx,
            BigInteger attribute,
            int race,
            int cls,
            float[] statInc,
            EntityPlayer player,
            float skillBonus) {
        // A zero skill bonus delegates to the integer path. Otherwise the factor is computed in
        // double as 1 + race/100 + class/100 + skill, so bonuses 20 and 10 with skill 0.05 give
        // 1.35, and rounding happens once, on the whole product.
        if (skillBonus == 0f) return computeBaseStat(attributeID, powerType, statIdx, attribute, race, cls, statInc, player);
        int clampedStat = Math.min(statIdx, statInc.length - 1);
        // The increase product stays unrounded here; only the product with the factor is rounded.
        BigDecimal bsBD = new BigDecimal(attribute).multiply(BigDecimal.valueOf(statInc[clampedStat]));
        long bonusRace  = JRMCoreH.getStatBonus(powerType, race, cls, clampedStat, false);
        long bonusClass = JRMCoreH.getStatBonus(powerType, race, cls, clampedStat, true);
        BigDecimal factor = BigDecimal.valueOf(1.0 + bonusRace * 0.01 + bonusClass * 0.01 + skillBonus);
        BigInteger value = mulRound(bsBD, factor);
        if (JRMCoreConfig.JRMCABonusOn && attributeID > -1 && attributeID <= 5 && player != null) {
            value = applyNBTBonus(value, player, attributeID);
        }
        if (powerType == 1 && attributeID > -1 && attributeID <= 5) {
            double multiplier = JGConfigRaces.CONFIG_RACES_ATTRIBUTE_MULTI[race > 5 ? 0 : race][cls][attributeID];
            value = mulRound(value, BigDecimal.valueOf(multiplier));
        }
        return value;
    }

    /** int overload; negative attributes are treated as zero. */
    public static BigInteger computeBaseStat(
            int attributeID,
            int powerType,
            int statIdx,
            int attribute,
            int race,
            int cls,
            float[] statInc,
            EntityPlayer player) {
        // Clamps negative int attributes to zero before widening to BigInteger.
        return computeBaseStat(attributeID, powerType, statIdx, BigInteger.valueOf(Math.max(0, attribute)),
            race, cls, statInc, player);
    }

    public static BigInteger computeStatForDisplay(
            EntityPlayer player,
            int attributeID,
            int powerType,
            int statIdx,
            int attribute,
            int race,
            int cls,
            float skillBonus) {
        // Looks up the stat increases itself, so callers pass only power type, race and class.
        float[] statInc = JRMCoreH.getStatIncreases(powerType, race, cls);
        return computeBaseStat(attributeID, powerType, statIdx, BigInteger.valueOf(Math.max(0, attribute)),
            race, cls, statInc, player, skillBonus);
    }

    public static BigInteger computeStatBI(
            EntityPlayer player,
            int attributeID,
            int powerType,
            int statIdx,
            BigInteger attribute,
            int race,
            int cls,
            float skillBonus) {
        float[] statInc = JRMCoreH.getStatIncreases(powerType, race, cls);
        return computeBaseStat(attributeID, powerType, statIdx, attribute, race, cls, statInc, player, skillBonus);
    }

    public static int statToInt(
            Entity player,
            int attributeID,
            int powerType,
            int statIdx,
            int attribute,
            int race,
            int cls,
            float skillBonus) {
        // Non-player entities give zero; the result is clamped to the int range.
        if (!(player instanceof EntityPlayer)) return 0;
        EntityPlayer ep = (EntityPlayer) player;
        BigInteger result = computeBaseStat(attributeID, powerType, statIdx,
            BigInteger.valueOf(Math.max(0, attribute)), race, cls,
            JRMCoreH.getStatIncreases(powerType, race, cls), ep, skillBonus);
        if (result.signum() <= 0) return 0;
        if (result.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return Integer.MAX_VALUE;
        return result.intValue();
    }

    public static long statToLong(
            Entity player,
            int attributeID,
            int powerType,
            int statIdx,
            int attribute,
            int race,
            int cls,
            float skillBonus) {
        // Same as statToInt, but clamped to the long range.
        if (!(player instanceof EntityPlayer)) return 0L;
        EntityPlayer ep = (EntityPlayer) player;
        BigInteger result = computeBaseStat(attributeID, powerType, statIdx,
            BigInteger.valueOf(Math.max(0, attribute)), race, cls,
            JRMCoreH.getStatIncreases(powerType, race, cls), ep, skillBonus);
        if (result.signum() <= 0) return 0L;
        if (result.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) return Long.MAX_VALUE;
        return result.longValue();
    }

    public static BigInteger getPlayerAttributeBI(
            EntityPlayer player,
            int attributeIndex,
            int powerType,
            int race) {
        // Out-of-range index, no player or no data gives zero without touching the cache.
        if (attributeIndex < 0 || attributeIndex >= 6 || player == null || !hasData(player)) {
            return BigInteger.ZERO;
        }

        StatSnapshot snap = getSnapshot(player);
        BigInteger baseAttr = snap.baseAttributes[attributeIndex];
        // A non-positive stored base attribute gives zero before any expansion.
        if (baseAttr.signum() <= 0) return BigInteger.ZERO;

        BigDecimal classMulVal = classMul(player, attributeIndex);
        DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(player);
        BigInteger transformed = DBCAFullAttributeService.getFullAttributeBig(player, DBCAAttribute.byId(attributeIndex),
            context, false, baseAttr);

        // Release is read from NBT here rather than from the context used in computeAll. The
        // multiplier is 1 + bonus/100 × ratio, so with a bonus of 20 and release 50 it is 1.1 and
        // never drops below 1 for a positive bonus.
        int release = NBTPersistenceBig.loadReleasePercent(player);
        BigDecimal releaseRatio = BigDecimal.valueOf(Math.max(0, Math.min(150, release))).divide(HUNDRED_BD, MC);
        BigDecimal releaseDamageMul = ONE_BD.add(
            BigDecimal.valueOf(com.zendarel.dbcadditions.DBCAConfig.ReleaseDamageBonusPer100)
                .divide(HUNDRED_BD, MC).multiply(releaseRatio, MC), MC);

        return mulRound(mulRound(transformed, classMulVal), releaseDamageMul);
    }

    public static int getPlayerAttributeInt(
            EntityPlayer player,
            int attributeIndex,
            int state,
            int state2,
            int race,
            int powerType) {
        // Clamps the BigInteger result to 0..Integer.MAX_VALUE.
        BigInteger val = getPlayerAttributeBI(player, attributeIndex, powerType, race);
        if (val.signum() <= 0) return 0;
        if (val.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) return Integer.MAX_VALUE;
        return val.intValue();
    }

    public static BigInteger statByKey(EntityPlayer player, String key) {
        if (player == null || key == null || !hasData(player)) return BigInteger.ZERO;
        // Keys are lowercased before matching. Several aliases map to one stat, and unknown keys
        // give zero.
        String k = key.toLowerCase();
        StatSnapshot snap = getSnapshot(player);

        switch (k) {
            case "strength":
                return snap.get(StatType.STRENGTH);
            case "melee_damage":
            case "melee":
                return snap.get(StatType.MELEE_DAMAGE);
            case "defense":
                return snap.get(StatType.DEFENSE);
            case "ki":
            case "ki_damage":
                return snap.get(StatType.KI_POWER);
            case "kimax":
            case "ki_max":
                return snap.get(StatType.MAX_ENERGY);
            case "max_health":
            case "health":
            case "body":
            case "dbca_max_health":
                return snap.get(StatType.MAX_BODY);
            case "action_time":
            case "actiontime":
                return snap.get(StatType.CHARGING_SPEED);
            case "passive_charging":
            case "passivecharging":
                return snap.get(StatType.PASSIVE_REGEN);
            case "stamina":
            case "max_stamina":
            case "dbca_max_stamina":
                return snap.get(StatType.MAX_STAMINA);
            case "speed":
                return snap.get(StatType.RUNNING_SPEED);
            case "dexterity":
            // Attribute keys go through computeExtra, which recomputes full attributes instead of
            // reading computed snapshot values.
            case "dex":   return computeExtra(player, "dex");
            case "willpower":
            case "wil":   return computeExtra(player, "wil");
            case "spirit":
            case "spi":   return computeExtra(player, "spi");
            case "mind":
            case "mnd":   return computeExtra(player, "mnd");
            case "constitution":
            case "con":   return computeExtra(player, "con");
            case "maxskills":
            case "max_skills":
                return computeExtra(player, "maxskills");
            default:
                return BigInteger.ZERO;
        }
    }

    /**
     * dex, wil and spi get their class multiplier, while mnd and con are returned unscaled,
     * floored at zero. maxskills is 15% of the stored base spirit slot: 1,000 gives 150 and 3
     * gives 0.45, which rounds to 0.
     */
    private static BigInteger computeExtra(EntityPlayer player, String what) {
        StatSnapshot snap = getSnapshot(player);
        DBCAAttributeContext context = DBCAAttributeContext.fromPlayer(player);
        BigInteger[] full = new BigInteger[6];
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            int id = attribute.getId();
            full[id] = DBCAFullAttributeService.getFullAttributeBig(player, attribute, context, false, snap.baseAttributes[id]);
        }
        switch (what) {
            case "dex": {
                BigDecimal classDex = classMul(player, 1);
                return applyRound(full[1], classDex, ONE_BD);
            }
            case "wil": {
                BigDecimal classWil = classMul(player, 3);
                return applyRound(full[3], classWil, ONE_BD);
            }
            case "spi": {
                BigDecimal classSpi = classMul(player, 5);
                return applyRound(full[5], classSpi, ONE_BD);
            }
            case "mnd": return full[4].max(BigInteger.ZERO);
            case "con": return full[2].max(BigInteger.ZERO);
            case "maxskills":
                return mulRound(snap.baseAttributes[5], new BigDecimal("0.15"));
            default: return BigInteger.ZERO;
        }
    }

    public static long statByKeyAsLong(EntityPlayer player, String key) {
        BigInteger v = statByKey(player, key);
        // Null or non-positive gives 0, and values above the long range give Long.MAX_VALUE.
        if (v == null || v.signum() <= 0) return 0L;
        if (v.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) return Long.MAX_VALUE;
        return v.longValue();
    }

    public static double statByKeyAsDouble(EntityPlayer player, String key) {
        // Converts the already clamped long, so very large stats read as about 9.22e18.
        return (double) statByKeyAsLong(player, key);
    }

    /**
     * Reads the bonus string from "pres" NBT on one branch of the world check and from
     * JRMCoreH.getBonusAttributes on the other. Entries are separated by '|'; each entry's second
     * ';' part starts with an operator character followed by a number, so "a;*1.5" multiplies by
     * 1.5. Entries apply left to right, and any exception discards every entry and returns the
     * input value.
     */
    private static BigInteger applyNBTBonus(BigInteger value, EntityPlayer player, int attributeID) {
        try {
            String nbtValue;
            if (player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
                NBTTagCompound nbt = JRMCoreH.nbt(player, "pres");
                nbtValue = nbt.func_74779_i("jrmcAttrBonus" + ComJrmcaBonus.ATTRIBUTES_SHORT[attributeID]);
            } else {
                nbtValue = JRMCoreH.getBonusAttributes(player.func_70005_c_(), attributeID);
            }
            // "NONE" and "n" mean no bonus is set.
            if ("NONE".equals(nbtValue) || "n".equals(nbtValue)) return value;
            String[] bonus = nbtValue.split("\\|");
            if (bonus.length <= 0 || bonus[0].length() <= 0) return value;
            BigInteger running = value;
            for (String entry : bonus) {
                // Entries of length 0 or 1, and entries without a ';' part, are skipped.
                if (entry.length() > 1) {
                    String[] split = entry.split("\\;");
                    if (split.length < 2) continue;
                    String op = split[1].substring(0, 1);
                    double amount = Double.parseDouble(split[1].substring(1));
                    running = applyOp(op, running, amount);
                }
            }
            return running;
        } catch (Throwable t) {
            return value;
        }
    }

    /**
     * + and - round the amount to the nearest whole number. * truncates through the fixed-point
     * scale: 7 × 1.5 = 7 × 1,500,000 / 1,000,000 = 10. / also truncates: 10 / 4 = 10,000,000 /
     * 4,000,000 = 2. An unknown operator leaves the value unchanged.
     */
    private static BigInteger applyOp(String op, BigInteger current, double amount) {
        switch (op) {
            case "+": return current.add(BigInteger.valueOf(Math.round(amount)));
            case "-": return current.subtract(BigInteger.valueOf(Math.round(amount)));
            case "*": {
                BigInteger factor = BigInteger.valueOf(Math.round(amount * SCALE));
                return current.multiply(factor).divide(BigInteger.valueOf(SCALE));
            }
            case "/": {
                // A nonzero amount below 0.0000005 in size still rounds the factor to zero, so the
                // division throws and applyNBTBonus returns the original value.
                if (amount == 0) return current;
                BigInteger factor = BigInteger.valueOf(Math.round(amount * SCALE));
                return current.multiply(BigInteger.valueOf(SCALE)).divide(factor);
            }
            default: return current;
        }
    }

    /**
     * Returns 1 unless custom forms are enabled and a positive form id resolves to a form. A form
     * multiplier below 1 is raised to 1, and any exception also yields 1.
     */
    private static BigDecimal getTransformationMultiplier(EntityPlayer player) {
        if (!com.zendarel.dbcadditions.DBCAConfig.CustomForms || player == null || !hasData(player)) return ONE_BD;
        try {
            int formId = DataUtils.getDBCAStateId(player);
            if (formId <= 0) return ONE_BD;
            DBCAForm form = DBCAForms.getForm(formId);
            if (form == null) return ONE_BD;
            return BigDecimal.valueOf(Math.max(1.0, form.getMultiplierExact()));
        } catch (Throwable ignored) {
            return ONE_BD;
        }
    }

    /**
     * Returns 1 + the mastery value for the player's current form, floored at 1; no form, no data
     * or any exception gives 1.
     */
    private static BigDecimal getMasteryMultiplier(EntityPlayer player) {
        if (player == null || !hasData(player)) return ONE_BD;
        try {
            DBCAPlayer p = DBCAPlayer.get(player);
            int formId = p.DBAForm;
            if (formId <= 0) return ONE_BD;
            DBCAForm form = DBCAForms.getForm(formId);
            if (form == null) return ONE_BD;
            DBCAFormMastery mastery = DBCAFormMastery.getFormMastery(player, formId);
            double scaled = 1.0 + mastery.calculateMultiplier();
            return BigDecimal.valueOf(Math.max(1.0, scaled));
        } catch (Throwable ignored) {
            return ONE_BD;
        }
    }

    private static BigDecimal classMul(EntityPlayer player, int statIndex) {
        if (player == null || !hasData(player)) return ONE_BD;
        // Negative profile multipliers become 0, which makes the later mulRound produce zero. A
        // player without data gets 1.
        return BigDecimal.valueOf(Math.max(0.0, ClassStatProfile.getMultiplier(player, statIndex)));
    }

    private static int readRace(EntityPlayer player) {
        try {
            NBTTagCompound pres = DataUtils.nbt(player, "pres");
            // The byte is masked with 0xFF to read it as 0..255. A missing compound or an
            // exception gives race 0.
            return pres != null ? (pres.func_74771_c("jrmcRace") & 0xFF) : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int readClass(EntityPlayer player) {
        return ClassStatProfile.readClassId(player);
    }

    private static int readPowerType(EntityPlayer player) {
        try {
            NBTTagCompound pres = DataUtils.nbt(player, "pres");
            // A missing compound or an exception defaults the power type to 1.
            return pres != null ? (pres.func_74771_c("jrmcPwrtyp") & 0xFF) : 1;
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /**
     * Seeds start attributes only when none of the six stored values is positive, so existing
     * progress is not overwritten. The cache is rebuilt either way, then body and attributes are
     * synced. Does nothing when the world reference is null or the world flag is set, and swallows
     * failures.
     */
    public static void initializeFromRace(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        try {
            int race = readRace(player);
            int cls = readClass(player);
            int pwr = readPowerType(player);
            BigInteger[] existing = NBTPersistenceBig.loadBaseAttributesBI(player);
            boolean hasExisting = false;
            for (BigInteger v : existing) {
                if (v != null && v.signum() > 0) { hasExisting = true; break; }
            }
            if (!hasExisting) {
                BigInteger[] startAttrs = new BigInteger[6];
                for (int i = 0; i < 6; i++) {
                    int startVal = JRMCoreH.attributeStart(pwr, i, race, cls);
                    // Negative start values are stored as zero.
                    startAttrs[i] = BigInteger.valueOf(Math.max(0, startVal));
                }
                NBTPersistenceBig.saveBaseAttributesBI(player, startAttrs);
            }
            // The cache is invalidated and then recomputed, so the syncs below read the freshly
            // seeded values.
            invalidate(player);
            StatSnapshot snap = computeAll(player);
            cache.put(player.func_110124_au(), snap);
            // A failure in the body sync is ignored so that the attribute sync still runs.
            try { DBCAHealth.syncMaxBodyFromStats(player, false); } catch (Throwable e) { }
            AttributeManager.syncToAttributes(player);
        } catch (Throwable e) { }
    }

    /**
     * Writes zero to all six slots and drops the cache entry, so the next getSnapshot recomputes
     * from the zeros.
     */
    public static void resetBaseAttributes(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        try {
            BigInteger[] zeros = new BigInteger[6];
            for (int i = 0; i < 6; i++) zeros[i] = BigInteger.ZERO;
            NBTPersistenceBig.saveBaseAttributesBI(player, zeros);
            invalidate(player);
        } catch (Throwable e) { }
    }

    /**
     * Read-modify-write of the whole six-slot array with one slot replaced. Negative values are
     * stored as zero, and a null value throws inside the try and is swallowed, leaving storage
     * unchanged.
     */
    public static void onAttributeWrite(EntityPlayer player, int attrIndex, BigInteger newValue) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (attrIndex < 0 || attrIndex >= 6) return;
        try {
            BigInteger clamped = newValue.max(BigInteger.ZERO);
            BigInteger[] bi = NBTPersistenceBig.loadBaseAttributesBI(player);
            bi[attrIndex] = clamped;
            NBTPersistenceBig.saveBaseAttributesBI(player, bi);
            invalidate(player);
        } catch (Throwable e) { }
    }

    public static void onStatRecalculation(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        try {
            invalidate(player);
            StatSnapshot snap = computeAll(player);
            cache.put(player.func_110124_au(), snap);
            // The body sync runs after the cache put, so it sees the new snapshot; its failure
            // does not block the attribute sync.
            try { DBCAHealth.syncMaxBodyFromStats(player, false); } catch (Throwable e) { }
            AttributeManager.syncToAttributes(player);
        } catch (Throwable e) { }
    }

    public static void recache(EntityPlayer player) {
        if (player == null) return;
        // For a player without data the all-zero snapshot is stored, but getSnapshot returns early
        // for such players and never reads it.
        cache.put(player.func_110124_au(), computeAll(player));
    }

    public static void saveToNBT(EntityPlayer player) { }

    /**
     * Loading just rebuilds the cached snapshot from the stored base attributes.
     */
    public static void loadFromNBT(EntityPlayer player) { recache(player); }

    public static void onPlayerLogout(EntityPlayer player) {
        if (player != null) cache.remove(player.func_110124_au());
    }

    public static void checkAndMigrate(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;
        try {
            NBTTagCompound pres = DataUtils.nbt(player, "pres");
            if (pres == null) return;
            int storedVersion = pres.func_74762_e(MIGRATION_VERSION_KEY);
            if (storedVersion >= CURRENT_MIGRATION_VERSION) return;

            // Each base slot that is missing or non-positive is filled from its legacy long key
            // when that is positive, otherwise with zero. Storage is rewritten only if at least
            // one slot was filled.
            if (storedVersion < 2) {
                BigInteger[] biAttrs = NBTPersistenceBig.loadBaseAttributesBI(player);
                boolean needsInit = false;
                for (int i = 0; i < 6; i++) {
                    if (biAttrs[i] == null || biAttrs[i].signum() <= 0) {
                        // Legacy keys are listed in attribute index order 0..5.
                        String[] legacyKeys = {
                            "jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI"
                        };
                        long legacyVal = pres.func_74763_f(legacyKeys[i]);
                        if (legacyVal > 0) {
                            biAttrs[i] = BigInteger.valueOf(legacyVal);
                        } else {
                            biAttrs[i] = BigInteger.ZERO;
                        }
                        needsInit = true;
                    }
                }
                if (needsInit) NBTPersistenceBig.saveBaseAttributesBI(player, biAttrs);
            }

            invalidate(player);
            StatSnapshot snap = computeAll(player);
            cache.put(player.func_110124_au(), snap);
            // The version is written last, so an exception earlier in the method (swallowed below)
            // leaves the version unset and the migration runs again on the next call.
            pres.func_74768_a(MIGRATION_VERSION_KEY, CURRENT_MIGRATION_VERSION);
        } catch (Throwable e) { }
    }

    /**
     * Same threshold test as checkAndMigrate, without changing anything; an exception counts as
     * not migrated.
     */
    public static boolean isMigrated(EntityPlayer player) {
        try {
            NBTTagCompound pres = DataUtils.nbt(player, "pres");
            if (pres == null) return false;
            return pres.func_74762_e(MIGRATION_VERSION_KEY) >= CURRENT_MIGRATION_VERSION;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static BigInteger statByKey(EntityLivingBase entity, String key) {
        if (entity == null || key == null) return BigInteger.ZERO;
        // Non-players get fixed fallback values instead of snapshot stats.
        if (!(entity instanceof EntityPlayer)) return fallbackNonPlayer(entity, key);
        EntityPlayer player = (EntityPlayer) entity;
        if (!hasData(player)) return BigInteger.ZERO;
        return statByKey(player, key);
    }

    public static BigInteger computeFinalMeleeDamage(EntityLivingBase attacker, EntityLivingBase target, int originalDamage) {
        // Attacker melee damage is set against the target's defense; the ki variant below differs
        // only in the attack key.
        return combineDamage(statByKey(attacker, "melee_damage"), statByKey(target, "defense"), originalDamage);
    }

    public static BigInteger computeFinalKiDamage(EntityLivingBase attacker, EntityLivingBase target, int originalDamage) {
        return combineDamage(statByKey(attacker, "ki_damage"), statByKey(target, "defense"), originalDamage);
    }

    /**
     * Result = (original + attack) × 100 / (100 + defense). The reduction factor is rounded to 8
     * decimals, and negative inputs count as zero. For original 10, attack 90 and defense 100: 100
     * × 0.5 = 50. With zero defense there is no reduction.
     */
    private static BigInteger combineDamage(BigInteger atk, BigInteger def, int originalDamage) {
        BigDecimal base = BigDecimal.valueOf(Math.max(0, originalDamage));
        BigDecimal num = base.add(new BigDecimal(atk.max(BigInteger.ZERO)), MC);
        BigDecimal defBD = new BigDecimal(def.max(BigInteger.ZERO));
        BigDecimal reduction = HUNDRED_BD.divide(HUNDRED_BD.add(defBD, MC), 8, RoundingMode.HALF_UP);
        return roundBD(num.multiply(reduction, MC));
    }

    private static BigInteger fallbackNonPlayer(EntityLivingBase entity, String key) {
        // "health", "body" and any key starting with "max_health" read the entity's own max-health
        // value, truncated to a whole number. Melee and strength give 5, any "ki" prefix (ki,
        // ki_damage, kimax) gives 1, and everything else gives zero.
        String k = key == null ? "" : key.toLowerCase();
        if ("defense".equals(k)) return BigInteger.valueOf(Math.max(0, entity.func_70658_aO()));
        if (k.startsWith("max_health") || "health".equals(k) || "body".equals(k)) {
            return BigInteger.valueOf((long) entity.func_110138_aP());
        }
        if ("melee_damage".equals(k) || "strength".equals(k)) return BigInteger.valueOf(5L);
        if (k.startsWith("ki")) return BigInteger.ONE;
        return BigInteger.ZERO;
    }
}
