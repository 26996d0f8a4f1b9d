/*
 * Shared, thread-safe hand-off of big stat values for display: a bounded queue of recently pushed
 * values, and a per-player map of exact values keyed by attribute and stat index. The
 * four-argument pushStat stores the exact value and also appends it to the queue.
 */
package com.zendarel.dbcadditions.stats;

import java.math.BigInteger;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class DBCADisplayBridge {
    /**
     * Six slots, matching attribute ids 0–5.
     */
    public static final BigInteger[] attrBig = new BigInteger[6];
    public static final Deque<BigInteger> statQueue = new ConcurrentLinkedDeque();
    private static final Map<UUID, Map<Integer, BigInteger>> exactStats = new ConcurrentHashMap();

    private DBCADisplayBridge() {
    }

    /**
     * The lock makes the size check, trim and append a single step, so the queue holds at most 65
     * values and drops the oldest first.
     */
    public static void pushStat(BigInteger value) {
        if (value != null) {
            synchronized (statQueue) {
                if (statQueue.size() > 64) {
                    statQueue.pollFirst();
                }

                statQueue.offerLast(value);
            }
        }

    }

    public static void pushStat(UUID playerId, int attributeId, int statIndex, BigInteger value) {
        if (playerId != null && attributeId >= 0 && attributeId < 6 && statIndex >= 0 && value != null) {
            Map<Integer, BigInteger> playerStats = exactStats.get(playerId);
            if (playerStats == null) {
                Map<Integer, BigInteger> created = new ConcurrentHashMap();
                // putIfAbsent keeps whichever map another thread stored first, so values written
                // there are not lost.
                Map<Integer, BigInteger> existing = exactStats.putIfAbsent(playerId, created);
                playerStats = existing == null ? created : existing;
            }

            // Key packs attribute and stat index into one integer
            playerStats.put(attributeId * 16 + statIndex, value);
            pushStat(value);
        }
    }

    /**
     * Returns null, not zero, when an argument is out of range or nothing was pushed for that
     * pair. The key is attributeId × 16 + statIndex, for example 2, 3 → 35, and it stays distinct
     * only for stat indices below 16.
     */
    public static BigInteger getStat(UUID playerId, int attributeId, int statIndex) {
        if (playerId != null && attributeId >= 0 && attributeId < 6 && statIndex >= 0) {
            Map<Integer, BigInteger> playerStats = exactStats.get(playerId);
            return playerStats == null ? null : playerStats.get(attributeId * 16 + statIndex);
        } else {
            return null;
        }
    }

    /**
     * Clears only the recent-value queue; the exact per-player values are kept.
     */
    public static void resetStats() {
        synchronized (statQueue) {
            statQueue.clear();
        }
    }
}
