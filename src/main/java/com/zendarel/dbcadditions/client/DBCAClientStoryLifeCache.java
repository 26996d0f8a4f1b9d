/*
 * Stores a current and a maximum value per UUID on the client, with the entity id alongside.
 * Unlike the sense cache, nothing expires, so an entry lasts until update replaces it or clear
 * drops it.
 */
package com.zendarel.dbcadditions.client;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DBCAClientStoryLifeCache {
    private static final Map<UUID, Entry> VALUES = new ConcurrentHashMap<UUID, Entry>();

    private DBCAClientStoryLifeCache() {
    }

    public static final class Entry {
        public final int entityId;
        public final BigInteger current;
        public final BigInteger maximum;

        Entry(int entityId, BigInteger current, BigInteger maximum) {
            this.entityId = entityId;
            this.current = current;
            this.maximum = maximum;
        }
    }

    public static void update(UUID id, int entityId, BigInteger current, BigInteger maximum) {
        if (id == null) return;
        VALUES.put(id, new Entry(entityId, safe(current), safe(maximum)));
    }

    public static Entry get(UUID id) {
        return id == null ? null : VALUES.get(id);
    }

    public static void clear() {
        VALUES.clear();
    }

    /**
     * Null or negative input is stored as ZERO, so get never hands out a null or negative current
     * or maximum.
     */
    private static BigInteger safe(BigInteger value) {
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }
}
