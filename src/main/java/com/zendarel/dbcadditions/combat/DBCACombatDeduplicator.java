package com.zendarel.dbcadditions.combat;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pairs damage applications that reach the same target through different routes in the same tick,
 * so the same hit is not applied twice.
 * It intentionally does not block consecutive different hits.
 */
public final class DBCACombatDeduplicator
{
    /**
     * Cap on pending stamps per target. When full, the oldest is dropped before the new one is
     * added, so with more than 32 unmatched hits in one tick the earliest can no longer be paired.
     */
    private static final int MAX_PENDING_PER_TARGET = 32;

    /**
     * Weak keys let a target be collected without an explicit clear. The map is only touched while
     * holding this object's lock.
     */
    private final Map<Object, Deque<Stamp>> stamps = new WeakHashMap<Object, Deque<Stamp>>();

    /**
     * Consumes a matching opposite-side stamp for the same target/tick.
     * Matching requires the same damage type and source identity, and a different route.
     */
    public synchronized BigInteger consumeOpposite(Object target, long tick, String type,
                                                   int sourceEntityId, String route)
    {
        if (target == null)
        {
            return null;
        }

        Deque<Stamp> queue = this.stamps.get(target);
        if (queue == null)
        {
            return null;
        }

        // A null route is compared as the empty route, the same way record stores it.
        String normalizedRoute = normalize(route);
        Iterator<Stamp> iterator = queue.iterator();
        while (iterator.hasNext())
        {
            Stamp stamp = iterator.next();
            // A stamp never pairs with its own route, so two hits from one route in a tick stay
            // separate. The first match in insertion order is consumed, and each stamp pairs at
            // most once.
            if (stamp.matches(tick, type, sourceEntityId) && !stamp.route.equals(normalizedRoute))
            {
                iterator.remove();
                // Empty queues are removed so the map only holds targets with pending stamps.
                if (queue.isEmpty())
                {
                    this.stamps.remove(target);
                }
                // Returns the recorded damage, which is ZERO when it was recorded as null.
                return stamp.damage;
            }
        }
        return null;
    }

    /**
     * Records an application so its twin on another route can be consumed. Stamps from other
     * ticks are pruned and the queue is bounded per target.
     */
    public synchronized void record(Object target, long tick, String type,
                                    int sourceEntityId, String route, BigInteger damage)
    {
        if (target == null)
        {
            return;
        }

        Deque<Stamp> queue = this.stamps.get(target);
        if (queue == null)
        {
            queue = new ArrayDeque<Stamp>();
            this.stamps.put(target, queue);
        }

        // Any stamp whose tick differs from this one is discarded, so pairing only works within a
        // single tick.
        Iterator<Stamp> iterator = queue.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().tick != tick)
            {
                iterator.remove();
            }
        }

        while (queue.size() >= MAX_PENDING_PER_TARGET)
        {
            queue.removeFirst();
        }
        queue.addLast(new Stamp(tick, type, sourceEntityId, normalize(route), damage));
    }

    public synchronized void clear(Object target)
    {
        if (target != null)
        {
            this.stamps.remove(target);
        }
    }

    public synchronized void clearAll()
    {
        this.stamps.clear();
    }

    private static String normalize(String text)
    {
        return text == null ? "" : text;
    }

    private static final class Stamp
    {
        private final long tick;
        private final String damageType;
        private final int sourceEntityId;
        private final String route;
        private final BigInteger damage;

        private Stamp(long tick, String damageType, int sourceEntityId, String route, BigInteger damage)
        {
            this.tick = tick;
            this.damageType = normalize(damageType);
            this.sourceEntityId = sourceEntityId;
            this.route = route;
            this.damage = damage == null ? BigInteger.ZERO : damage;
        }

        private boolean matches(long candidateTick, String candidateType, int candidateSourceId)
        {
            return this.tick == candidateTick
                && this.sourceEntityId == candidateSourceId
                && this.damageType.equals(normalize(candidateType));
        }
    }
}
