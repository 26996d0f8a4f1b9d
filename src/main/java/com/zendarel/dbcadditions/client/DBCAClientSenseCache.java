/*
 * Holds short-lived ki-sense results per target UUID on the client. update clamps each numeric
 * value to zero or more and stamps the current time, and get discards entries older than 3.5
 * seconds when they are looked up, so stale readings disappear without an explicit clear. The map
 * is concurrent, so single reads and writes need no outside locking.
 */
package com.zendarel.dbcadditions.client;

import com.zendarel.dbcadditions.sense.DBCAKiSenseResult;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DBCAClientSenseCache {
    private static final long EXPIRY_MS = 3500L;
    private static final Map<UUID, Entry> VALUES = new ConcurrentHashMap<UUID, Entry>();

    private DBCAClientSenseCache() {
    }

    public static void update(UUID targetId, int entityId, boolean allowed, DBCAKiSenseResult.Reason reason,
                              BigInteger detectablePower, BigInteger maxKi, BigInteger capacity, int release,
                              BigInteger currentHealth, BigInteger maxHealth) {
        if (targetId == null) return;
        VALUES.put(targetId, new Entry(entityId, allowed, reason, safe(detectablePower), safe(maxKi), safe(capacity),
                release, safe(currentHealth), safe(maxHealth), System.currentTimeMillis()));
    }

    public static Entry get(UUID targetId) {
        if (targetId == null) return null;
        Entry entry = VALUES.get(targetId);
        if (entry == null) return null;
        // Expiry is strict: for an entry stored at t=1000 ms, a lookup at 4500 still returns it
        // (difference 3500, not greater), while one at 4501 removes it and returns null. Entries
        // that are never looked up again stay until overwritten or cleared.
        if (System.currentTimeMillis() - entry.timestamp > EXPIRY_MS) {
            VALUES.remove(targetId);
            return null;
        }
        return entry;
    }

    public static void clear() {
        VALUES.clear();
    }

    /**
     * Null or negative becomes ZERO, so readers never see a null or negative amount in these
     * fields.
     */
    private static BigInteger safe(BigInteger value) {
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }

    public static final class Entry {
        public final int entityId;
        public final boolean allowed;
        public final DBCAKiSenseResult.Reason reason;
        public final BigInteger detectablePower;
        public final BigInteger maxKi;
        public final BigInteger sensorCapacity;
        public final int release;
        public final BigInteger currentHealth;
        public final BigInteger maxHealth;
        private final long timestamp;

        Entry(int entityId, boolean allowed, DBCAKiSenseResult.Reason reason, BigInteger detectablePower,
              BigInteger maxKi, BigInteger sensorCapacity, int release, BigInteger currentHealth,
              BigInteger maxHealth, long timestamp) {
            this.entityId = entityId;
            this.allowed = allowed;
            // A missing reason is stored as INVALID_TARGET, so reason is never null.
            this.reason = reason == null ? DBCAKiSenseResult.Reason.INVALID_TARGET : reason;
            this.detectablePower = detectablePower;
            this.maxKi = maxKi;
            this.sensorCapacity = sensorCapacity;
            this.release = release;
            this.currentHealth = currentHealth;
            this.maxHealth = maxHealth;
            this.timestamp = timestamp;
        }
    }
}
