/*
 * Holds one positive ceiling per base attribute, indexed by attribute id, together with a revision
 * number. The constructor validates every entry and copies them into its own array. clamp bounds a
 * requested value to the range from zero to the attribute's ceiling. Equality and hashing cover
 * both the ceilings and the revision.
 */
package com.zendarel.dbcadditions.attributes;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Immutable runtime attribute ceiling snapshot.
 */
public final class AttributeLimits {

    /**
     * Ten billion, used for every attribute by defaults() and as the fallback ceiling elsewhere.
     */
    public static final BigInteger DEFAULT_MAXIMUM = new BigInteger("10000000000");

    private final BigInteger[] maxima;
    private final long revision;

    public AttributeLimits(BigInteger[] maxima, long revision) {
        // The array must have exactly COUNT entries, and each entry must be non-null and strictly
        // positive, otherwise an IllegalArgumentException is thrown.
        if (maxima == null || maxima.length != DBCAAttribute.COUNT) {
            throw new IllegalArgumentException("Exactly six attribute limits are required");
        }

        // Filling a fresh array means later writes to the caller's array cannot change this
        // snapshot.
        this.maxima = new BigInteger[DBCAAttribute.COUNT];
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            BigInteger maximum = maxima[attribute.getId()];
            if (maximum == null || maximum.signum() <= 0) {
                throw new IllegalArgumentException("Maximum for " + attribute + " must be positive");
            }
            this.maxima[attribute.getId()] = maximum;
        }
        this.revision = revision;
    }

    public static AttributeLimits defaults() {
        // The default snapshot carries revision 0.
        return all(DEFAULT_MAXIMUM, 0L);
    }

    public static AttributeLimits all(BigInteger maximum, long revision) {
        BigInteger[] values = new BigInteger[DBCAAttribute.COUNT];
        Arrays.fill(values, maximum);
        return new AttributeLimits(values, revision);
    }

    public BigInteger get(DBCAAttribute attribute) {
        if (attribute == null) throw new IllegalArgumentException("attribute");
        return maxima[attribute.getId()];
    }

    public BigInteger clamp(DBCAAttribute attribute, BigInteger requested) {
        // Null and negative requests become zero before the ceiling check; with a ceiling of 10, a
        // request of -5 gives 0 and a request of 15 gives 10.
        BigInteger nonNegative = requested == null || requested.signum() < 0 ? BigInteger.ZERO : requested;
        BigInteger maximum = get(attribute);
        return nonNegative.compareTo(maximum) > 0 ? maximum : nonNegative;
    }

    public BigInteger[] copyValues() {
        // Callers get a new array each time, so writing into it leaves the snapshot unchanged.
        return maxima.clone();
    }

    public long getRevision() {
        return revision;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AttributeLimits)) return false;

        AttributeLimits that = (AttributeLimits) other;
        // Two snapshots with identical ceilings but different revisions are not equal.
        return this.revision == that.revision && Arrays.equals(this.maxima, that.maxima);
    }

    @Override
    public int hashCode() {
        // The 64-bit revision is folded into an int by XOR-ing its high and low halves.
        return 31 * Arrays.hashCode(maxima) + (int) (revision ^ (revision >>> 32));
    }
}
