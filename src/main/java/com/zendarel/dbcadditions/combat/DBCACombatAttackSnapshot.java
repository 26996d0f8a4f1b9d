/*
 * Keeps a per-thread, per-tick record of player attacks, so that damage code can use the stamina
 * and ki the attacker had when the LivingAttackEvent fired. capture records an entry, find looks
 * one up by identity of attacker, target and source within the same tick, and finish removes
 * entries for a target and source. markDirectMobDamage and consumeDirectMobDamage store and take a
 * one-shot flag for a target and source in the same deque. Every method except finish first drops
 * entries from other ticks; capture and mark then keep only the 16 newest, and an emptied deque
 * removes the ThreadLocal value.
 */
package com.zendarel.dbcadditions.combat;

import com.zendarel.dbcadditions.utils.DBCAKi;
import com.zendarel.dbcadditions.utils.DBCAStamina;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public final class DBCACombatAttackSnapshot {

    /**
     * One deque per thread, with the newest entries at the head.
     */
    private static final ThreadLocal<Deque<Snapshot>> CURRENT = new ThreadLocal<Deque<Snapshot>>() {
        @Override
        protected Deque<Snapshot> initialValue() {
            return new ArrayDeque<Snapshot>();
        }
    };
    /**
     * When the cap is exceeded, the oldest entries are dropped from the tail.
     */
    private static final int MAX_PENDING = 16;

    private DBCACombatAttackSnapshot() {}

    public static final class Resources {
        public final BigInteger stamina;
        public final BigInteger ki;

        private Resources(BigInteger stamina, BigInteger ki) {
            this.stamina = stamina == null ? BigInteger.ZERO : stamina;
            this.ki = ki == null ? BigInteger.ZERO : ki;
        }
    }

    public static void capture(LivingAttackEvent event) {
        // Nothing is recorded when the entity or its field_70170_p is null, its field_72995_K is
        // set, or the source is null.
        if (event == null || event.entityLiving == null
            || event.entityLiving.field_70170_p == null
            || event.entityLiving.field_70170_p.field_72995_K
            || event.source == null) {
            return;
        }

        // Only attacks that DBCACombatSources.playerAttacker ties to a player are recorded.
        EntityPlayer attacker = DBCACombatSources.playerAttacker(event.source);
        if (attacker == null) {
            return;
        }

        Deque<Snapshot> pending = CURRENT.get();
        discardOld(pending, event.entityLiving.field_70170_p.func_82737_E());
        // The entry's tick comes from func_82737_E on the target's field_70170_p, and the
        // resources are read at this moment.
        pending.addFirst(new Snapshot(event.entityLiving, event.source, attacker,
            event.entityLiving.field_70170_p.func_82737_E(), DBCAStamina.getCurStamina(attacker), DBCAKi.getCurKi(attacker), false));
        while (pending.size() > MAX_PENDING) {
            pending.removeLast();
        }
    }

    /**
     * Matches by reference, so an equal but different DamageSource instance does not match.
     * Returns null when nothing matches.
     */
    public static Resources find(EntityPlayer attacker, Entity target, DamageSource source) {
        if (attacker == null || target == null || source == null || target.field_70170_p == null) {
            return null;
        }

        Deque<Snapshot> pending = CURRENT.get();
        long tick = target.field_70170_p.func_82737_E();
        discardOld(pending, tick);
        // Iteration starts at the head, so the newest matching entry wins.
        for (Snapshot snapshot : pending) {
            if (snapshot.attacker == attacker && snapshot.target == target
                && snapshot.source == source && snapshot.worldTime == tick) {
                return new Resources(snapshot.stamina, snapshot.ki);
            }
        }
        return null;
    }

    /**
     * Removes every entry for this target and source regardless of tick or attacker, including
     * direct mob markers.
     */
    public static void finish(Entity target, DamageSource source) {
        if (target == null || source == null) {
            return;
        }
        Deque<Snapshot> pending = CURRENT.get();
        Iterator<Snapshot> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Snapshot snapshot = iterator.next();
            if (snapshot.target == target && snapshot.source == source) {
                iterator.remove();
            }
        }
        if (pending.isEmpty()) {
            // The next CURRENT.get() creates a new empty deque through initialValue.
            CURRENT.remove();
        }
    }

    public static void markDirectMobDamage(Entity target, DamageSource source) {
        if (target == null || source == null || target.field_70170_p == null
            || target.field_70170_p.field_72995_K) {
            return;
        }
        Deque<Snapshot> pending = CURRENT.get();
        long tick = target.field_70170_p.func_82737_E();
        discardOld(pending, tick);
        // A marker has a null attacker, so find, which needs a non-null attacker, never returns
        // it.
        pending.addFirst(new Snapshot(target, source, null, tick, BigInteger.ZERO, BigInteger.ZERO, true));
        while (pending.size() > MAX_PENDING) {
            pending.removeLast();
        }
    }

    /**
     * Removes only the first matching marker and returns true. A second call in the same tick
     * returns false unless the marker was added again.
     */
    public static boolean consumeDirectMobDamage(Entity target, DamageSource source) {
        if (target == null || source == null || target.field_70170_p == null) {
            return false;
        }
        Deque<Snapshot> pending = CURRENT.get();
        long tick = target.field_70170_p.func_82737_E();
        discardOld(pending, tick);
        Iterator<Snapshot> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Snapshot snapshot = iterator.next();
            if (snapshot.directMobDamage && snapshot.target == target
                && snapshot.source == source && snapshot.worldTime == tick) {
                iterator.remove();
                if (pending.isEmpty()) {
                    CURRENT.remove();
                }
                return true;
            }
        }
        return false;
    }

    // Snapshots are only valid within the tick they were taken in
    private static void discardOld(Deque<Snapshot> pending, long tick) {
        Iterator<Snapshot> iterator = pending.iterator();
        while (iterator.hasNext()) {
            // Any entry with a different stored tick is dropped, whether it is earlier or later.
            if (iterator.next().worldTime != tick) {
                iterator.remove();
            }
        }
    }

    private static final class Snapshot {
        final Entity target;
        final DamageSource source;
        final EntityPlayer attacker;
        final long worldTime;
        final BigInteger stamina;
        final BigInteger ki;
        final boolean directMobDamage;

        Snapshot(Entity target, DamageSource source, EntityPlayer attacker,
            long worldTime, BigInteger stamina, BigInteger ki, boolean directMobDamage) {
            this.target = target;
            this.source = source;
            this.attacker = attacker;
            this.worldTime = worldTime;
            this.stamina = stamina;
            this.ki = ki;
            this.directMobDamage = directMobDamage;
        }
    }
}
