/*
 * Holds one player's attribute state: six BigInteger attributes, a training-point balance, earned
 * and spent training-point totals and a class id, attached to the player under KEY. Presence flags
 * record which values have been loaded or set. merge fills only values still absent,
 * finalizeMissing fills the rest from clamped defaults, and replaceActiveProfile overwrites
 * everything. Each mutator that changes a value bumps revision and, for most fields, sets bits in
 * dirtyMask, which consumeDirtyMask reads and clears. Every accessor locks the instance, and
 * saveNBTData writes nothing until the state is finalized.
 */
package com.zendarel.dbcadditions.attributes;

import com.zendarel.dbcadditions.utils.DataUtils;

import java.math.BigInteger;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;

public final class DBCAAttributeProperties implements IExtendedEntityProperties {
    public static final String KEY = "DBCAAttributes";

    /**
     * merge compares presentMask with this value to mean all six attributes are present; the three
     * bits above it mark the non-attribute fields in dirtyMask, and copyFrom's 0x1FF sets all nine
     * at once.
     */
    static final int ALL_ATTRIBUTES_MASK = 0x3F;
    static final int TP_DIRTY_MASK = 1 << 6;
    static final int CLASS_DIRTY_MASK = 1 << 7;
    // Tracks changes to Training Points Earned and Spent
    static final int TP_STATS_DIRTY_MASK = 1 << 8;

    private final EntityPlayer player;
    /**
     * Indexed by DBCAAttribute.getId(); the constructor fills every slot with zero, so reads
     * before any load see zero rather than null.
     */
    private final BigInteger[] attributes = new BigInteger[6];
    private BigInteger trainingPoints = BigInteger.ZERO;
    // Cumulative TP statistics
    private BigInteger tpEarned = BigInteger.ZERO;
    private BigInteger tpSpent = BigInteger.ZERO;

    private String classId = "";

    /**
     * One bit per attribute; a set bit means the value came from storage or a setter, and merge
     * then leaves that slot alone.
     */
    private int presentMask;
    private boolean trainingPointsPresent;
    private boolean tpStatsPresent;
    private boolean classPresent;
    /**
     * Stays false until a load proves the profile complete or a setter, finalizeMissing or
     * replaceActiveProfile runs; saveNBTData depends on it.
     */
    private boolean finalized;
    /**
     * Incremented on each recorded change; copyFrom sets it one past the source's value.
     */
    private long revision;
    private int dirtyMask;

    public DBCAAttributeProperties(EntityPlayer player) {
        this.player = player;
        for (int index = 0; index < attributes.length; index++) {
            attributes[index] = BigInteger.ZERO;
        }
    }

    /**
     * Registers only when nothing is under KEY yet, so a second call keeps the existing instance
     * and its state.
     */
    public static void register(EntityPlayer player) {
        if (player != null && player.getExtendedProperties(KEY) == null)
            player.registerExtendedProperties(KEY, new DBCAAttributeProperties(player));
    }

    public static DBCAAttributeProperties get(EntityPlayer player) {
        return player == null ? null : (DBCAAttributeProperties) player.getExtendedProperties(KEY);
    }

    /**
     * Values already present win over loaded ones; for example, an attribute set by a setter
     * before loading keeps that value even when the loaded data has a different one.
     */
    synchronized void merge(DBCAAttributeCodec.LoadResult loaded) {
        if (loaded == null) {
            return;
        }
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            if (!has(attribute) && loaded.has(attribute)) {
                this.attributes[attribute.getId()] = loaded.get(attribute);
                presentMask |= attribute.getMask();
            }
        }
        if (!trainingPointsPresent && loaded.hasTrainingPoints()) {
            trainingPoints = loaded.getTrainingPoints();
            trainingPointsPresent = true;
        }
        if (!classPresent && loaded.hasClassId()) {
            classId = loaded.getClassId();
            classPresent = true;
        }
        // Restore TP statistics only if not already present
        if (!tpStatsPresent && loaded.hasTrainingPointStats()) {
            tpEarned = loaded.getTrainingPointsEarned().max(BigInteger.ZERO);
            tpSpent = loaded.getTrainingPointsSpent().max(BigInteger.ZERO);
            tpStatsPresent = true;
        }
        // A migrated, complete profile needs no further initialization.
        if (loaded.hasMigrationMarker() && presentMask == ALL_ATTRIBUTES_MASK && trainingPointsPresent && classPresent) {
            finalized = true;
        }
    }

    /**
     * A missing attribute takes defaults[id], or ONE when defaults is null, too short or holds
     * null at that slot; e.g. with a three-entry array, ids 3 to 5 fall back to ONE before
     * clamping. Present values are clamped again against the given limits. TP statistics are left
     * as they are and their dirty bit is not set.
     */
    synchronized void finalizeMissing(BigInteger[] defaults, String defaultClass, AttributeLimits limits) {
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            if (!has(attribute)) {
                BigInteger defaultValue = defaults == null || defaults.length <= attribute.getId() ? BigInteger.ONE : defaults[attribute.getId()];
                attributes[attribute.getId()] = limits.clamp(attribute, defaultValue == null ? BigInteger.ONE : defaultValue);
                presentMask |= attribute.getMask();
            } else {
                attributes[attribute.getId()] = limits.clamp(attribute, attributes[attribute.getId()]);
            }
        }
        if (!trainingPointsPresent) {
            trainingPoints = BigInteger.ZERO;
            trainingPointsPresent = true;
        }
        if (!classPresent) {
            classId = defaultClass == null ? "" : defaultClass;
            classPresent = true;
        }
        finalized = true;
        revision++;
        dirtyMask |= ALL_ATTRIBUTES_MASK | TP_DIRTY_MASK | CLASS_DIRTY_MASK;
    }

    /**
     * Unlike merge, overwrites every field; anything the loaded data lacks falls back to defaults,
     * ONE, zero or defaultClass. tpStatsPresent follows whether the loaded data had statistics.
     */
    synchronized void replaceActiveProfile(DBCAAttributeCodec.LoadResult loaded, BigInteger[] defaults, String defaultClass, AttributeLimits limits) {
        if (loaded == null) {
            return;
        }
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            BigInteger value = loaded.has(attribute) ? loaded.get(attribute)
                    : defaults == null || defaults.length <= attribute.getId() ? BigInteger.ONE : defaults[attribute.getId()];
            attributes[attribute.getId()] = limits.clamp(attribute, value == null ? BigInteger.ONE : value);
        }
        trainingPoints = loaded.hasTrainingPoints() ? loaded.getTrainingPoints().max(BigInteger.ZERO) : BigInteger.ZERO;
        classId = loaded.hasClassId() ? loaded.getClassId() : defaultClass == null ? "" : defaultClass;
        tpEarned = loaded.hasTrainingPointStats() ? loaded.getTrainingPointsEarned().max(BigInteger.ZERO) : BigInteger.ZERO;
        tpSpent = loaded.hasTrainingPointStats() ? loaded.getTrainingPointsSpent().max(BigInteger.ZERO) : BigInteger.ZERO;
        presentMask = ALL_ATTRIBUTES_MASK;
        trainingPointsPresent = true;
        classPresent = true;
        tpStatsPresent = loaded.hasTrainingPointStats();
        finalized = true;
        revision++;
        dirtyMask |= ALL_ATTRIBUTES_MASK | TP_DIRTY_MASK | CLASS_DIRTY_MASK | TP_STATS_DIRTY_MASK;
    }

    synchronized boolean isFinalized() {
        return finalized;
    }

    synchronized boolean has(DBCAAttribute attribute) {
        return attribute != null && (presentMask & attribute.getMask()) != 0;
    }

    synchronized BigInteger get(DBCAAttribute attribute) {
        return attributes[attribute.getId()];
    }

    /**
     * The clone is a separate array; its BigInteger elements are immutable, so callers cannot
     * change this state through it.
     */
    synchronized BigInteger[] copyAttributes() {
        return attributes.clone();
    }

    synchronized BigInteger getTrainingPoints() {
        return trainingPoints;
    }

    synchronized BigInteger getTrainingPointsEarned() {
        return tpEarned;
    }

    synchronized BigInteger getTrainingPointsSpent() {
        return tpSpent;
    }

    synchronized String getClassId() {
        return classId;
    }

    /**
     * The clamped value is stored even when equal if the attribute was not yet present, so a first
     * set still marks presence and dirtiness. The clamped value is returned so callers see any
     * adjustment.
     */
    synchronized BigInteger set(DBCAAttribute attribute, BigInteger value, AttributeLimits limits) {
        BigInteger accepted = limits.clamp(attribute, value);
        int index = attribute.getId();
        if (!accepted.equals(attributes[index]) || !has(attribute)) {
            attributes[index] = accepted;
            presentMask |= attribute.getMask();
            finalized = true;
            revision++;
            dirtyMask |= attribute.getMask();
        }
        return accepted;
    }

    /**
     * At least six entries are required and extra ones are ignored; revision rises once for the
     * whole batch, while finalized is set even when nothing changed.
     */
    synchronized boolean setAll(BigInteger[] requested, AttributeLimits limits) {
        if (requested == null || requested.length < 6) {
            return false;
        }
        boolean changed = false;
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            BigInteger accepted = limits.clamp(attribute, requested[attribute.getId()]);
            if (!accepted.equals(attributes[attribute.getId()]) || !has(attribute)) {
                attributes[attribute.getId()] = accepted;
                presentMask |= attribute.getMask();
                dirtyMask |= attribute.getMask();
                changed = true;
            }
        }
        if (changed) {
            revision++;
        }
        finalized = true;
        return changed;
    }

    /**
     * Values are taken without clamping, null or negative ones becoming zero, and no dirty bits
     * are set, so consumeDirtyMask does not report these changes.
     */
    synchronized void applySynchronizedAttributes(BigInteger[] synchronizedValues) {
        if (synchronizedValues == null || synchronizedValues.length < 6) {
            return;
        }
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            BigInteger value = synchronizedValues[attribute.getId()];
            attributes[attribute.getId()] = value != null && value.signum() >= 0 ? value : BigInteger.ZERO;
            presentMask |= attribute.getMask();
        }
        finalized = true;
        revision++;
    }

    /**
     * A null or negative value becomes zero; an equal value on a present balance changes nothing
     * and returns early in effect.
     */
    synchronized BigInteger setTrainingPoints(BigInteger value) {
        BigInteger accepted = value == null || value.signum() < 0 ? BigInteger.ZERO : value;
        if (!trainingPointsPresent || !accepted.equals(trainingPoints)) {
            trainingPoints = accepted;
            trainingPointsPresent = true;
            finalized = true;
            revision++;
            dirtyMask |= TP_DIRTY_MASK;
        }
        return accepted;
    }

    synchronized void setClassId(String value) {
        String accepted = value == null ? "" : value;
        if (!classPresent || !accepted.equals(classId)) {
            classId = accepted;
            classPresent = true;
            finalized = true;
            revision++;
            dirtyMask |= CLASS_DIRTY_MASK;
        }
    }

    /**
     * Example: a balance of 10 with cost 4 leaves 6 and returns true; cost 12 returns false and
     * leaves the balance alone. A null or negative cost counts as zero and succeeds without a
     * change. The spent total is not updated here.
     */
    synchronized boolean trySpendTrainingPoints(BigInteger cost) {
        BigInteger safeCost = cost == null || cost.signum() < 0 ? BigInteger.ZERO : cost;
        if (trainingPoints.compareTo(safeCost) < 0) {
            return false;
        }
        setTrainingPoints(trainingPoints.subtract(safeCost));
        return true;
    }

    /**
     * Unlike the other setters, the statistic setters do not set finalized.
     */
    synchronized void setTrainingPointsEarned(BigInteger value) {
        BigInteger accepted = value == null || value.signum() < 0 ? BigInteger.ZERO : value;
        if (!tpStatsPresent || !accepted.equals(tpEarned)) {
            tpEarned = accepted;
            tpStatsPresent = true;
            revision++;
            dirtyMask |= TP_STATS_DIRTY_MASK;
        }
    }

    synchronized void setTrainingPointsSpent(BigInteger value) {
        BigInteger accepted = value == null || value.signum() < 0 ? BigInteger.ZERO : value;
        if (!tpStatsPresent || !accepted.equals(tpSpent)) {
            tpSpent = accepted;
            tpStatsPresent = true;
            revision++;
            dirtyMask |= TP_STATS_DIRTY_MASK;
        }
    }

    synchronized long getRevision() {
        return revision;
    }

    /**
     * Read-and-clear: each change is reported by exactly one call after it happens.
     */
    synchronized int consumeDirtyMask() {
        int value = dirtyMask;
        dirtyMask = 0;
        return value;
    }

    /**
     * Locks this instance and then the source; all nine dirty bits are set so every field is
     * reported as changed.
     */
    public synchronized void copyFrom(DBCAAttributeProperties source) {
        if (source == null || source == this) {
            return;
        }
        synchronized (source) {
            System.arraycopy(source.attributes, 0, attributes, 0, attributes.length);
            trainingPoints = source.trainingPoints;
            tpEarned = source.tpEarned;
            tpSpent = source.tpSpent;
            classId = source.classId;
            presentMask = source.presentMask;
            trainingPointsPresent = source.trainingPointsPresent;
            tpStatsPresent = source.tpStatsPresent;
            classPresent = source.classPresent;
            finalized = source.finalized;
            revision = source.revision + 1L;
            dirtyMask = 0x1FF;
        }
    }

    @Override
    public synchronized void saveNBTData(NBTTagCompound compound) {
        // Gives DBCAAttributes.ensureInitialized a chance to finalize first; if the state is still
        // not finalized, nothing is written.
        if (!finalized && player != null) {
            DBCAAttributes.ensureInitialized(player);
        }
        if (!finalized) {
            return;
        }
        // Writes into the compound DataUtils.nbt returns for the player, not into the compound
        // passed in; when that lookup yields null, the save is skipped.
        NBTTagCompound persisted = DataUtils.nbt(player, "pres");
        if (persisted == null) {
            return;
        }
        NBTTagCompound child = new NBTTagCompound();
        DBCAAttributeSerializer.write(child, attributes, trainingPoints, classId, tpEarned, tpSpent);
        persisted.func_74782_a(KEY, child);
    }

    @Override
    public synchronized void loadNBTData(NBTTagCompound compound) {
        // Reads from the same compound saveNBTData writes to when a player is known, otherwise
        // from the given compound, and merges so values already present are kept.
        NBTTagCompound source = player == null ? compound : DataUtils.nbt(player, "pres");
        merge(DBCAAttributeSerializer.loadActiveProfile(source, DBCAAttributeConfig.getLimits()));
    }

    @Override
    public void init(Entity entity, World world) {
    }
}
