/*
 * Tracks one value on the client, with a revision number, using session, full and delta rules like
 * the attribute state. A session change resets the revision and value to zero, and a full update
 * replaces both. A delta applies only when its baseRevision equals the stored revision; otherwise
 * GAP is returned.
 */
package com.zendarel.dbcadditions.network;

import java.math.BigInteger;

public final class DBCAClientTPState {
    public enum ApplyResult { APPLIED, GAP, IGNORED }

    private static long session = Long.MIN_VALUE;
    private static long revision = 0L;
    private static BigInteger value = BigInteger.ZERO;

    public static synchronized ApplyResult apply(
            long incomingSession, boolean full, long baseRevision, long newRevision,
            boolean absolute, BigInteger encoded) {
        if (session != incomingSession) {
            session = incomingSession;
            // After a reset the revision is 0, so a delta with baseRevision 0 is applied to zero.
            revision = 0L;
            value = BigInteger.ZERO;
        }
        if (full) {
            value = encoded.max(BigInteger.ZERO);
            revision = newRevision;
            return ApplyResult.APPLIED;
        }
        if (revision != baseRevision) return ApplyResult.GAP;
        // An absolute value replaces the stored one, while a delta is added to it; both results
        // are clamped at zero.
        value = absolute ? encoded.max(BigInteger.ZERO) : value.add(encoded).max(BigInteger.ZERO);
        revision = newRevision;
        return ApplyResult.APPLIED;
    }

    public static synchronized BigInteger getValue() { return value; }
    public static synchronized long getRevision() { return revision; }
    public static synchronized void clear() { session = Long.MIN_VALUE; revision = 0L; value = BigInteger.ZERO; }
    private DBCAClientTPState() {}
}
