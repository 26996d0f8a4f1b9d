/*
 * Client-side copy of each player's attributes, rebuilt from the server's records. apply replaces
 * a player's snapshot on a full record, or advances it on a delta whose baseRevision matches the
 * stored revision. It reports GAP when a delta cannot be applied, and a session id that differs
 * from the last one seen first clears everything. Snapshots are replaced and never modified, so a
 * reader using get sees either the whole old state or the whole new state.
 */
package com.zendarel.dbcadditions.network;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DBCAClientAttributeState {
    public static final class Snapshot {
        public final int entityId;
        public final long revision;
        public final BigInteger[] attributes;
        public final String classId;

        Snapshot(int entityId, long revision, BigInteger[] attributes, String classId) {
            this.entityId = entityId;
            this.revision = revision;
            // Not copied; apply always passes a fresh array and never changes it afterwards.
            this.attributes = attributes;
            this.classId = classId == null ? "" : classId;
        }
    }

    public enum ApplyResult { APPLIED, GAP, IGNORED }

    private static final Map<UUID, Snapshot> VALUES = new ConcurrentHashMap<UUID, Snapshot>();
    /**
     * Long.MIN_VALUE never equals a non-negative server session id, so the first record after
     * startup or clear always resets VALUES.
     */
    private static volatile long sessionId = Long.MIN_VALUE;

    public static synchronized ApplyResult apply(long incomingSession, DBCAAttributeSyncRecord record) {
        if (incomingSession != sessionId) {
            sessionId = incomingSession;
            VALUES.clear();
        }
        Snapshot previous = VALUES.get(record.playerId);
        if (record.full) {
            // A full record missing any attribute bit is ignored instead of being stored with
            // holes.
            if ((record.changedMask & DBCAAttributeSyncRecord.ALL_ATTRIBUTE_MASK)
                    != DBCAAttributeSyncRecord.ALL_ATTRIBUTE_MASK) return ApplyResult.IGNORED;
            BigInteger[] attributes = new BigInteger[6];
            for (int i = 0; i < attributes.length; i++) {
                // Missing values become zero and negative values are clamped to zero.
                attributes[i] = record.values[i] == null ? BigInteger.ZERO : record.values[i].max(BigInteger.ZERO);
            }
            String classId = (record.changedMask & DBCAAttributeSyncRecord.CLASS_MASK) != 0
                    ? record.classId : "";
            VALUES.put(record.playerId, new Snapshot(record.entityId, record.revision, attributes, classId));
            return ApplyResult.APPLIED;
        }
        // A delta needs the exact base revision: stored revision 5 accepts only baseRevision 5,
        // and any other value returns GAP and leaves the snapshot unchanged.
        if (previous == null || previous.revision != record.baseRevision) return ApplyResult.GAP;
        BigInteger[] next = previous.attributes.clone();
        for (int i = 0; i < next.length; i++) {
            // Bit i is taken as attribute index i.
            int bit = 1 << i;
            if ((record.changedMask & bit) == 0) continue;
            BigInteger value = record.values[i] == null ? BigInteger.ZERO : record.values[i];
            // An absolute value replaces the old one, while a delta is added and then clamped, so
            // 10 plus -15 gives 0.
            next[i] = (record.absoluteMask & bit) != 0
                    ? value.max(BigInteger.ZERO)
                    : next[i].add(value).max(BigInteger.ZERO);
        }
        String nextClassId = (record.changedMask & DBCAAttributeSyncRecord.CLASS_MASK) != 0
                ? record.classId : previous.classId;
        VALUES.put(record.playerId, new Snapshot(record.entityId, record.revision, next, nextClassId));
        return ApplyResult.APPLIED;
    }

    public static Snapshot get(UUID playerId) { return playerId == null ? null : VALUES.get(playerId); }

    /**
     * Tries the UUID first, then falls back to any snapshot with that entity id; if several match,
     * it returns the first one found in the map's iteration order.
     */
    public static Snapshot get(UUID playerId, int entityId) {
        Snapshot value = get(playerId);
        if (value != null && value.entityId == entityId) return value;
        for (Snapshot item : VALUES.values()) if (item.entityId == entityId) return item;
        return null;
    }

    public static boolean isLocalRecord(
            DBCAAttributeSyncRecord record, UUID localUuid, int localEntityId) {
        // A record counts as local if either its UUID or its entity id matches.
        return record != null && record.playerId != null
                && (record.playerId.equals(localUuid) || record.entityId == localEntityId);
    }

    public static synchronized void clear() { VALUES.clear(); sessionId = Long.MIN_VALUE; }
    private DBCAClientAttributeState() {}
}
