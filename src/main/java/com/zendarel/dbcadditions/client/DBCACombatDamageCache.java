package com.zendarel.dbcadditions.client;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ephemeral, client-side record of the most recent damage dealt per opponent UUID.
 *
 * <p>Each entry expires after {@value #DISPLAY_DURATION_MS} milliseconds. No
 * persistence - restart wipes everything.</p>
 *
 * <p>Only damage values strictly greater than zero are recorded, so zero-damage
 * updates never shadow a real prior hit.</p>
 */
public final class DBCACombatDamageCache {

    /**
     * Discard cached damage older than this many milliseconds when looked up.
     */
    private static final long DISPLAY_DURATION_MS = 3000L;

    /**
     * The concurrent map lets purgeExpired iterate and remove while other calls read or write,
     * without ConcurrentModificationException.
     */
    private static final Map<UUID, DamageEntry> lastDamageByTarget = new ConcurrentHashMap<UUID, DamageEntry>();

    private DBCACombatDamageCache() { }

    /**
     * Record the damage dealt to {@code targetUUID}. Replaces any earlier entry
     * for the same target so the most recent hit always wins.
     *
     * @param targetUUID UUID of the damaged opponent.
     * @param damage     Damage amount. Ignored when {@code null} or non-positive.
     */
    public static void recordDamage(UUID targetUUID, BigInteger damage) {
        // Zero or negative damage returns before put, so an earlier positive hit stays visible
        // until it expires.
        if (targetUUID == null || damage == null || damage.signum() <= 0) return;
        lastDamageByTarget.put(targetUUID,
                new DamageEntry(damage, System.currentTimeMillis()));
    }

    /**
     * @return the most recent damage dealt to {@code targetUUID}, or {@code null}
     *         when no entry exists, the entry has expired, or {@code targetUUID}
     *         is {@code null}. Expired entries are removed on lookup.
     */
    public static BigInteger getRecentDamage(UUID targetUUID) {
        if (targetUUID == null) return null;
        DamageEntry entry = lastDamageByTarget.get(targetUUID);
        if (entry == null) return null;
        // Strict comparison, so an entry exactly 3000 ms old is still returned. This uses the wall
        // clock, so a clock change shifts expiry.
        if (System.currentTimeMillis() - entry.timestamp > DISPLAY_DURATION_MS) {
            lastDamageByTarget.remove(targetUUID);
            return null;
        }
        return entry.amount;
    }

    /**
     * Drop entries older than {@value #DISPLAY_DURATION_MS} ms so the map
     * cannot grow indefinitely. Removal-only.
     */
    public static void purgeExpired() {
        long now = System.currentTimeMillis();
        // Every entry is compared with one captured now. An entry recorded during the purge has a
        // later timestamp and survives.
        lastDamageByTarget.entrySet().removeIf(e ->
                now - e.getValue().timestamp > DISPLAY_DURATION_MS);
    }

    /**
     * Value holder pairing the damage amount with the wall-clock time it
     * arrived.
     */
    private static final class DamageEntry {

        final BigInteger amount;
        final long timestamp;

        DamageEntry(BigInteger amount, long timestamp) {
            this.amount = amount;
            this.timestamp = timestamp;
        }
    }
}
