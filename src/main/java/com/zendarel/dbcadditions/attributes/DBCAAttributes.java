/*
 * Keeps each player's six attribute values, training-point totals and class id in attached
 * properties, and copies them into the player's persistent NBT. Every read goes through
 * ensureInitialized, which on first use loads the saved profile and fills anything missing with
 * starting values. Writes take effect only when the player has no world or a non-remote world.
 * After a write, mirrorLegacy rewrites the canonical compound and the legacy integer keys. The
 * applySynchronized* methods skip that check and skip the NBT copy. A change to CON or STR refills
 * the body and stamina pools.
 */
package com.zendarel.dbcadditions.attributes;

import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAStamina;
import com.zendarel.dbcadditions.utils.DataUtils;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class DBCAAttributes {

    public static final String SCHEMA_KEY = "dbca:schema";
    public static final String MIGRATED_KEY = "dbca:migrated";
    public static final String TP_KEY = "dbca:tp";
    public static final String CLASS_KEY = "dbca:class";
    /**
     * Ceiling for toLegacyInt; larger values are clamped to Integer.MAX_VALUE.
     */
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);
    /**
     * The lookup flag is set after the first attempt whether or not it succeeded, so a missing
     * helper class is searched for only once. Both fields are volatile so the unlocked fast-path
     * read in findAttributeStartMethod sees the published result.
     */
    private static volatile boolean attributeStartLookupAttempted;
    private static volatile Method attributeStartMethod;

    private DBCAAttributes() { }

    public static void register(EntityPlayer player) {
        DBCAAttributeProperties.register(player);
    }

    /**
     * Double-checked initialization. The unlocked isFinalized test keeps the common path cheap,
     * and the second test inside the lock on the properties object stops two threads from both
     * merging the profile. Saved values are merged first, so finalizeMissing only fills attributes
     * the profile lacked.
     */
    public static void ensureInitialized(EntityPlayer player) {
        if (player == null) return;

        DBCAAttributeProperties props = properties(player);
        if (props.isFinalized()) return;
        synchronized (props) {
            if (props.isFinalized()) return;

            AttributeLimits limits = DBCAAttributeConfig.getLimits();
            NBTTagCompound persistent = DataUtils.nbt(player, "pres");
            if (persistent != null) {
                props.merge(DBCAAttributeSerializer.loadActiveProfile(persistent, limits));
            }

            BigInteger[] defaults = resolveStartingAttributes(player, persistent);
            String defaultClass = resolveClassId(persistent);
            props.finalizeMissing(defaults, defaultClass, limits);

            // NBT is written only when there is no world or the world's remote flag is clear,
            // matching the rule in canAuthoritativelyMutate.
            if (player.field_70170_p == null || !player.field_70170_p.field_72995_K) {
                mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                        props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
            }
        }
    }

    /**
     * A null player or attribute yields zero rather than an exception.
     */
    public static BigInteger get(EntityPlayer player, DBCAAttribute attr) {
        if (player == null || attr == null) return BigInteger.ZERO;
        ensureInitialized(player);
        return properties(player).get(attr);
    }

    /**
     * An id that byId does not recognise yields zero.
     */
    public static BigInteger get(EntityPlayer player, int id) {
        DBCAAttribute attr = DBCAAttribute.byId(id);
        return attr == null ? BigInteger.ZERO : get(player, attr);
    }

    public static BigInteger[] getAll(EntityPlayer player) {
        if (player == null) return zeroAttributes();
        ensureInitialized(player);
        return properties(player).copyAttributes();
    }

    /**
     * On a remote world, a null player or a null attribute, nothing is written and the current
     * value comes back instead; get returns zero for a null attribute. The old CON and STR values
     * are captured before the write because the limits may adjust the value. The refill then runs
     * only when the accepted value differs, so setting CON from 10 to 10 refills nothing.
     */
    public static BigInteger set(EntityPlayer player, DBCAAttribute attr, BigInteger value) {
        if (!canAuthoritativelyMutate(player) || attr == null) {
            return get(player, attr);
        }
        ensureInitialized(player);
        DBCAAttributeProperties props = properties(player);
        BigInteger previousCon = attr == DBCAAttribute.CON ? props.get(attr) : null;
        BigInteger previousStr = attr == DBCAAttribute.STR ? props.get(attr) : null;
        BigInteger accepted = props.set(attr, value, DBCAAttributeConfig.getLimits());
        mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
        if (player != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
            boolean conChanged = attr == DBCAAttribute.CON && !accepted.equals(previousCon);
            boolean strChanged = attr == DBCAAttribute.STR && !accepted.equals(previousStr);
            refillPoolsAfterCombatAttributeChange(player, conChanged, strChanged);
        }
        return accepted;
    }

    public static BigInteger set(EntityPlayer player, int id, BigInteger value) {
        DBCAAttribute attr = DBCAAttribute.byId(id);
        return attr == null ? BigInteger.ZERO : set(player, attr, value);
    }

    /**
     * Reads, adds, then writes through set, so the limits apply to the sum. A null amount adds
     * nothing.
     */
    public static BigInteger add(EntityPlayer player, DBCAAttribute attr, BigInteger amount) {
        if (amount == null) amount = BigInteger.ZERO;
        return set(player, attr, get(player, attr).add(amount));
    }

    /**
     * props.setAll reports whether CON or STR moved at all. Each one is then compared with its
     * captured old value, so only the pools tied to the attribute that changed are refilled.
     */
    public static void setAll(EntityPlayer player, BigInteger[] values) {
        if (!canAuthoritativelyMutate(player)) return;
        ensureInitialized(player);
        DBCAAttributeProperties props = properties(player);
        BigInteger previousCon = props.get(DBCAAttribute.CON);
        BigInteger previousStr = props.get(DBCAAttribute.STR);
        boolean conStrChanged = props.setAll(values, DBCAAttributeConfig.getLimits());
        mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
        if (conStrChanged && player.field_70170_p != null && !player.field_70170_p.field_72995_K) {
            refillPoolsAfterCombatAttributeChange(player, !props.get(DBCAAttribute.CON).equals(previousCon),
                    !props.get(DBCAAttribute.STR).equals(previousStr));
        }
    }

    /**
     * A CON change sets current body to its maximum, and also stamina. A STR change only refills
     * stamina. A null or non-positive maximum leaves that pool untouched.
     */
    private static void refillPoolsAfterCombatAttributeChange(EntityPlayer player, boolean conChanged,
            boolean strChanged) {
        if (conChanged) {
            BigInteger maxBody = DBCAHealth.getMaxBody(player);
            if (maxBody != null && maxBody.signum() > 0) {
                DBCAHealth.setCurBody(player, maxBody, true);
            }
        }
        if (conChanged || strChanged) {
            BigInteger maxStamina = DBCAStamina.getMaxStamina(player);
            if (maxStamina != null && maxStamina.signum() > 0) {
                DBCAStamina.setCurStamina(player, maxStamina, true);
                DBCAStamina.syncFromStats(player, true);
            }
        }
    }

    /**
     * Writes values straight into the properties with no authority check, no initialization and no
     * NBT copy.
     */
    public static void applySynchronizedAttributes(EntityPlayer player, BigInteger[] values) {
        if (player == null) return;
        DBCAAttributeProperties props = properties(player);
        props.applySynchronizedAttributes(values);
    }

    public static BigInteger getTrainingPoints(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        ensureInitialized(player);
        return properties(player).getTrainingPoints();
    }

    /**
     * The accepted value, not the requested one, is passed to mirrorLegacy, so the legacy keys
     * reflect whatever the properties kept.
     */
    public static BigInteger setTrainingPoints(EntityPlayer player, BigInteger value) {
        if (!canAuthoritativelyMutate(player)) return getTrainingPoints(player);
        ensureInitialized(player);
        DBCAAttributeProperties props = properties(player);
        BigInteger accepted = props.setTrainingPoints(value);
        mirrorLegacy(player, props.copyAttributes(), accepted, props.getClassId(),
                props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
        return accepted;
    }

    /**
     * Read-add-write. A null amount adds nothing; a negative amount is passed through to
     * setTrainingPoints.
     */
    public static BigInteger addTrainingPoints(EntityPlayer player, BigInteger amount) {
        if (amount == null) amount = BigInteger.ZERO;
        return setTrainingPoints(player, getTrainingPoints(player).add(amount));
    }

    public static BigInteger getTrainingPointsEarned(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        ensureInitialized(player);
        return properties(player).getTrainingPointsEarned();
    }

    public static BigInteger getTrainingPointsSpent(EntityPlayer player) {
        if (player == null) return BigInteger.ZERO;
        ensureInitialized(player);
        return properties(player).getTrainingPointsSpent();
    }

    /**
     * Null or negative amounts count as zero, so this running total never decreases here. The new
     * total is returned.
     */
    public static BigInteger addTrainingPointsEarned(EntityPlayer player, BigInteger amount) {
        if (!canAuthoritativelyMutate(player)) return getTrainingPointsEarned(player);
        ensureInitialized(player);
        DBCAAttributeProperties props = properties(player);
        BigInteger next = props.getTrainingPointsEarned()
                .add(amount == null || amount.signum() < 0 ? BigInteger.ZERO : amount);
        props.setTrainingPointsEarned(next);
        mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
        return next;
    }

    /**
     * Same rule as addTrainingPointsEarned: null or negative amounts add zero.
     */
    public static BigInteger addTrainingPointsSpent(EntityPlayer player, BigInteger amount) {
        if (!canAuthoritativelyMutate(player)) return getTrainingPointsSpent(player);
        ensureInitialized(player);
        DBCAAttributeProperties props = properties(player);
        BigInteger next = props.getTrainingPointsSpent()
                .add(amount == null || amount.signum() < 0 ? BigInteger.ZERO : amount);
        props.setTrainingPointsSpent(next);
        mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
        return next;
    }

    /**
     * Returns false on a remote world or a null player. NBT is rewritten only when the properties
     * accepted the spend.
     */
    public static boolean trySpendTrainingPoints(EntityPlayer player, BigInteger amount) {
        if (!canAuthoritativelyMutate(player)) return false;
        ensureInitialized(player);
        DBCAAttributeProperties props = properties(player);
        boolean spent = props.trySpendTrainingPoints(amount);
        if (spent) {
            mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                    props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
        }
        return spent;
    }

    /**
     * Sets training points directly, without an authority check or an NBT write.
     */
    public static void applySynchronizedTrainingPoints(EntityPlayer player, BigInteger value) {
        if (player == null) return;
        properties(player).setTrainingPoints(value);
    }

    public static String getClassId(EntityPlayer player) {
        if (player == null) return "";
        ensureInitialized(player);
        return properties(player).getClassId();
    }

    /**
     * Only the properties change here. The NBT compound picks up the new class id on the next
     * mirrorLegacy call.
     */
    public static void setClassId(EntityPlayer player, String classId) {
        if (!canAuthoritativelyMutate(player)) return;
        ensureInitialized(player);
        properties(player).setClassId(classId);
    }

    public static void applySynchronizedClassId(EntityPlayer player, String classId) {
        if (player == null) return;
        properties(player).setClassId(classId);
    }

    /**
     * Passes the current values back through setAll with the current limits, then rewrites NBT.
     * Unlike setAll in this class, it does not refill pools.
     */
    public static void applyCurrentLimits(EntityPlayer player) {
        if (!canAuthoritativelyMutate(player)) return;
        ensureInitialized(player);
        DBCAAttributeProperties props = properties(player);
        props.setAll(props.copyAttributes(), DBCAAttributeConfig.getLimits());
        mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
    }

    /**
     * Replaces the in-memory profile with the one stored in persistent NBT. It does not call
     * ensureInitialized first. pendingWrites is handed to the loader, and starting values and the
     * class id fill anything the load lacks. Returns false without changes on a remote world or
     * when there is no persistent compound.
     */
    public static boolean reloadActiveProfile(EntityPlayer player,
                                              Map<DBCAAttribute, BigInteger> pendingWrites) {
        if (!canAuthoritativelyMutate(player)) return false;
        DBCAAttributeProperties props = properties(player);
        NBTTagCompound persistent = DataUtils.nbt(player, "pres");
        if (persistent == null) return false;
        AttributeLimits limits = DBCAAttributeConfig.getLimits();
        DBCAAttributeCodec.LoadResult loaded =
                DBCAAttributeSerializer.loadActiveProfile(persistent, limits, pendingWrites);
        props.replaceActiveProfile(loaded, resolveStartingAttributes(player, persistent),
                resolveClassId(persistent), limits);
        mirrorLegacy(player, props.copyAttributes(), props.getTrainingPoints(), props.getClassId(),
                props.getTrainingPointsEarned(), props.getTrainingPointsSpent());
        return true;
    }

    /**
     * Compares memory with a fresh load of the saved profile. Any attribute missing from the load,
     * or holding a different value, makes the result false. A null player counts as a match.
     */
    public static boolean matchesActiveProfile(EntityPlayer player) {
        if (player == null) return true;
        ensureInitialized(player);
        NBTTagCompound persistent = DataUtils.nbt(player, "pres");
        DBCAAttributeCodec.LoadResult loaded =
                DBCAAttributeSerializer.loadActiveProfile(persistent, DBCAAttributeConfig.getLimits());
        BigInteger[] memory = properties(player).copyAttributes();
        for (DBCAAttribute attr : DBCAAttribute.values()) {
            if (!loaded.has(attr) || !memory[attr.getId()].equals(loaded.get(attr))) return false;
        }
        return true;
    }

    public static long getRevision(EntityPlayer player) {
        if (player == null) return 0L;
        ensureInitialized(player);
        return properties(player).getRevision();
    }

    /**
     * Delegates to the properties, which hand back the pending dirty bits; a null player gives 0.
     */
    public static int consumeDirtyMask(EntityPlayer player) {
        if (player == null) return 0;
        ensureInitialized(player);
        return properties(player).consumeDirtyMask();
    }

    /**
     * Only the source is initialized. The target's properties are overwritten from it and then
     * written to the target's NBT unless the target's world is remote.
     */
    public static void copy(EntityPlayer source, EntityPlayer target) {
        if (source == null || target == null) return;
        ensureInitialized(source);
        DBCAAttributeProperties targetProps = properties(target);
        targetProps.copyFrom(properties(source));
        if (target.field_70170_p == null || !target.field_70170_p.field_72995_K) {
            mirrorLegacy(target, targetProps.copyAttributes(), targetProps.getTrainingPoints(),
                    targetProps.getClassId(), targetProps.getTrainingPointsEarned(),
                    targetProps.getTrainingPointsSpent());
        }
    }

    /**
     * Clamps into int range: null or -5 gives 0, 42 gives 42, and 3000000000 gives 2147483647.
     */
    public static int toLegacyInt(BigInteger value) {
        if (value == null || value.signum() <= 0) return 0;
        return value.compareTo(INT_MAX) > 0 ? Integer.MAX_VALUE : value.intValue();
    }

    /**
     * Attaches properties on demand when none exist. If registering still leaves none, it throws
     * instead of returning null.
     */
    private static DBCAAttributeProperties properties(EntityPlayer player) {
        DBCAAttributeProperties props = DBCAAttributeProperties.get(player);
        if (props == null) {
            DBCAAttributeProperties.register(player);
            props = DBCAAttributeProperties.get(player);
        }
        if (props == null) {
            throw new IllegalStateException("Could not attach DBCA attribute properties");
        }
        return props;
    }

    /**
     * A null world counts as authoritative as well as a non-remote one.
     */
    private static boolean canAuthoritativelyMutate(EntityPlayer player) {
        return player != null && (player.field_70170_p == null || !player.field_70170_p.field_72995_K);
    }

    private static void mirrorLegacy(EntityPlayer player, BigInteger[] attributes, BigInteger tp) {
        mirrorLegacy(player, attributes, tp, null);
    }

    /**
     * Fills the missing earned and spent totals from the canonical compound already in NBT, so
     * they survive the rewrite.
     */
    private static void mirrorLegacy(EntityPlayer player, BigInteger[] attributes, BigInteger tp,
                                     String classId) {
        BigInteger[] stats = readTpStats(player);
        mirrorLegacy(player, attributes, tp, classId, stats[0], stats[1]);
    }

    private static void mirrorLegacy(EntityPlayer player, BigInteger[] attributes, BigInteger tp,
                                     String classId, BigInteger earned, BigInteger spent) {
        // Without a persistent compound nothing is written at all.
        NBTTagCompound persistent = DataUtils.nbt(player, "pres");
        if (persistent == null) return;

        // A fresh canonical compound replaces the stored one each time. It is stamped with the
        // identity of the current persistent profile, and a null class id is stored as an empty
        // string.
        NBTTagCompound canonical = new NBTTagCompound();
        DBCAAttributeSerializer.write(canonical, attributes, tp, classId == null ? "" : classId,
                earned, spent);
        canonical.func_74778_a("dbca:profile", DBCAAttributeSerializer.profileIdentity(persistent));
        persistent.func_74782_a("DBCAAttributes", canonical);

        // One int per attribute, indexed by attribute id. Each value is floored at zero and then
        // clamped by toLegacyInt. The result is stored under the attribute's own legacy key and
        // also in the combined int array.
        int[] mirror = new int[6];
        for (DBCAAttribute attr : DBCAAttribute.values()) {
            BigInteger value = attributes[attr.getId()] == null ? BigInteger.ZERO : attributes[attr.getId()].max(BigInteger.ZERO);
            int legacy = toLegacyInt(value);
            persistent.func_74768_a(attr.getLegacyNbtKey(), legacy);
            mirror[attr.getId()] = legacy;
        }
        persistent.func_74783_a("jrmcAttrbt", mirror);

        BigInteger safeTp = tp == null ? BigInteger.ZERO : tp.max(BigInteger.ZERO);
        int legacyTp = toLegacyInt(safeTp);
        // Both legacy training-point keys receive the same clamped value.
        persistent.func_74768_a("jrmctpInt", legacyTp);
        persistent.func_74768_a("jrmcTpint", legacyTp);
    }

    /**
     * Reads earned and spent as decimal strings from the canonical compound. Type 10 is a compound
     * tag and 8 a string tag. Negative totals become zero. If parsing fails, anything already read
     * is kept and the rest stay zero.
     */
    private static BigInteger[] readTpStats(EntityPlayer player) {
        BigInteger[] result = new BigInteger[] { BigInteger.ZERO, BigInteger.ZERO };
        try {
            NBTTagCompound persistent = DataUtils.nbt(player, "pres");
            if (persistent != null && persistent.func_150297_b("DBCAAttributes", 10)) {
                NBTTagCompound canonical = persistent.func_74775_l("DBCAAttributes");
                if (canonical.func_150297_b("dbca:tpEarned", 8)) {
                    result[0] = new BigInteger(canonical.func_74779_i("dbca:tpEarned"), 10).max(BigInteger.ZERO);
                }
                if (canonical.func_150297_b("dbca:tpSpent", 8)) {
                    result[1] = new BigInteger(canonical.func_74779_i("dbca:tpSpent"), 10).max(BigInteger.ZERO);
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Power type defaults to 1, race and class to 0 when their keys are absent. Each attribute
     * starts at one unless the reflected helper returns a Number, whose long value is floored at
     * zero. A result of -3 gives 0, 10 gives 10, and an exception or non-number keeps 1.
     */
    private static BigInteger[] resolveStartingAttributes(EntityPlayer player, NBTTagCompound nbt) {
        BigInteger[] values = new BigInteger[6];
        int powerType = readNumber(nbt, "jrmcPwrtyp", 1);
        int race = readNumber(nbt, "jrmcRace", 0);
        int clazz = readNumber(nbt, "jrmcClass", 0);
        Method method = findAttributeStartMethod();
        for (DBCAAttribute attr : DBCAAttribute.values()) {
            BigInteger value = BigInteger.ONE;
            if (method != null) {
                try {
                    Object starting = method.invoke(null, powerType, attr.getId(), race, clazz);
                    if (starting instanceof Number) {
                        value = BigInteger.valueOf(Math.max(0L, ((Number) starting).longValue()));
                    }
                } catch (Throwable ignored) {
                }
            }
            values[attr.getId()] = value;
        }
        return values;
    }

    /**
     * A string tag is returned as is. A numeric tag becomes its decimal text, so 2 becomes "2". A
     * missing key or a read failure gives "".
     */
    private static String resolveClassId(NBTTagCompound nbt) {
        if (nbt == null || !nbt.func_74764_b("jrmcClass")) return "";
        try {
            if (nbt.func_150297_b("jrmcClass", 8)) return nbt.func_74779_i("jrmcClass");
            return Integer.toString(nbt.func_74762_e("jrmcClass"));
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static int readNumber(NBTTagCompound nbt, String key, int fallback) {
        // Type 99 matches any numeric tag, so byte, short, int and long entries are all read with
        // getInteger.
        if (nbt == null || !nbt.func_150297_b(key, 99)) return fallback;
        try {
            return nbt.func_74762_e(key);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Resolves JRMCoreH.attributeStart(int, int, int, int) by reflection once, under the class
     * lock, and caches the Method. A null result means resolveStartingAttributes falls back to one
     * for every attribute.
     */
    private static Method findAttributeStartMethod() {
        if (attributeStartLookupAttempted) return attributeStartMethod;
        synchronized (DBCAAttributes.class) {
            if (!attributeStartLookupAttempted) {
                try {
                    Class<?> helper = Class.forName("RalveNor.JRMCore.JRMCoreH");
                    attributeStartMethod = helper.getMethod("attributeStart", int.class, int.class, int.class,
                            int.class);
                } catch (Throwable ignored) {
                    attributeStartMethod = null;
                }
                attributeStartLookupAttempted = true;
            }
        }
        return attributeStartMethod;
    }

    /**
     * Returned by getAll for a null player so callers always get six non-null entries.
     */
    private static BigInteger[] zeroAttributes() {
        BigInteger[] values = new BigInteger[6];
        for (int i = 0; i < values.length; i++) values[i] = BigInteger.ZERO;
        return values;
    }
}
