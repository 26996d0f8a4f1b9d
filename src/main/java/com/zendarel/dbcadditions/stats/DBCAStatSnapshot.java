/*
 * Immutable set of derived stats and full attribute values for one player, together with the three
 * stamps that DBCADerivedStats compares to decide whether the snapshot is still current.
 */
package com.zendarel.dbcadditions.stats;

import java.math.BigInteger;
import java.util.EnumMap;

public final class DBCAStatSnapshot {
    private final EnumMap<DBCADerivedStat, BigInteger> values;
    private final BigInteger[] fullAttributes;
    private final long attributeRevision;
    private final long contextFingerprint;
    private final long formulaRevision;

    /**
     * Copies the map and the array, so later changes the caller makes to them do not reach the
     * snapshot.
     */
    DBCAStatSnapshot(EnumMap<DBCADerivedStat, BigInteger> values, BigInteger[] fullAttributes, long attributeRevision, long contextFingerprint, long formulaRevision) {
        this.values = new EnumMap(values);
        this.fullAttributes = fullAttributes.clone();
        this.attributeRevision = attributeRevision;
        this.contextFingerprint = contextFingerprint;
        this.formulaRevision = formulaRevision;
    }

    /**
     * Stats that were never stored read as zero.
     */
    public BigInteger get(DBCADerivedStat stat) {
        BigInteger value = this.values.get(stat);
        return value == null ? BigInteger.ZERO : value;
    }

    public BigInteger getFullAttribute(int attributeId) {
        return attributeId >= 0 && attributeId < this.fullAttributes.length ? this.fullAttributes[attributeId] : BigInteger.ZERO;
    }

    /**
     * Returns a new array on each call, so callers cannot change the stored one.
     */
    public BigInteger[] copyFullAttributes() {
        return this.fullAttributes.clone();
    }

    /**
     * Package-private stamps, read by the cache check in DBCADerivedStats.
     */
    long getAttributeRevision() {
        return this.attributeRevision;
    }

    long getContextFingerprint() {
        return this.contextFingerprint;
    }

    long getFormulaRevision() {
        return this.formulaRevision;
    }
}
