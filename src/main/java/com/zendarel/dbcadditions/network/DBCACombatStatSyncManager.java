/*
 * Builds, for each player, a set of thirteen combat HUD totals and compares it with the last set
 * sent to that player. It sends a DBUPacketMeleeStatSync only when a value differs or the caller
 * forces the send. The maximum-release figures come from one StatManager snapshot taken at release
 * 100. The current figures are those maxima scaled by the player's release, while body, stamina
 * and max energy are read unscaled. PUBLISHED keeps the last set per player UUID and supplies the
 * next revision number: sendInitial forces a send, flush checks every player without forcing, and
 * remove drops the entry.
 */
package com.zendarel.dbcadditions.network;

import com.zendarel.dbcadditions.combat.DBCACombatAttackService;
import com.zendarel.dbcadditions.packets.DBUPacketMeleeStatSync;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.stats.DBCAAttributeContext;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.stats.StatType;

import java.math.BigInteger;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * Publishes the player stat totals the custom combat HUD needs. Maximum-release values are computed
 * at 100% release; current values are scaled by the player's release, capped at 150%. A packet is
 * only sent when a value changed, unless the send is forced.
 */
public final class DBCACombatStatSyncManager {

    /**
     * Last published set per player UUID; this is the only state kept between calls and the source
     * of each player's revision counter.
     */
    private static final ConcurrentHashMap<UUID, Published> PUBLISHED = new ConcurrentHashMap<>();

    private DBCACombatStatSyncManager() {
    }

    /**
     * Forced, so the client gets the full set even when it equals the stored one; the revision
     * still continues from any stored entry.
     */
    public static void sendInitial(EntityPlayerMP player) {
        if (player == null) return;
        publish(player, true);
    }

    /**
     * Publishes unforced to each EntityPlayerMP entry of the server's player collection, so only
     * players whose totals changed get a packet; it returns quietly when the server or that
     * collection is unavailable.
     */
    public static void flush() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.func_71203_ab() == null) return;
        for (Object value : server.func_71203_ab().field_72404_b) {
            if (value instanceof EntityPlayerMP) {
                publish((EntityPlayerMP) value, false);
            }
        }
    }

    /**
     * After removal, sameValues(null) is false, so the next publish sends even when unforced and
     * starts again at revision 1.
     */
    public static void remove(UUID playerId) {
        if (playerId != null) {
            PUBLISHED.remove(playerId);
        }
    }

    private static void publish(EntityPlayerMP player, boolean force) {
        // The set is built with revision 0 and numbered only once a send is decided; sameValues
        // ignores revision, so the numbering does not affect the comparison.
        Published current = current(player);
        UUID playerId = player.func_110124_au();
        Published previous = PUBLISHED.get(playerId);
        if (!force && current.sameValues(previous)) {
            return;
        }

        // Revisions grow by one per sent packet for each player, e.g. a stored revision 4 gives 5;
        // the stored entry is replaced before the packet goes out.
        long revision = previous == null ? 1L : previous.revision + 1L;
        current = current.withRevision(revision);
        PUBLISHED.put(playerId, current);
        DBUPackets.sendToClient(new DBUPacketMeleeStatSync(revision,
                        current.damage, current.maxReleaseDamage,
                        current.maxReleaseDefense, current.maxReleasePassive,
                        current.maxReleaseCharging, current.maxReleaseKiPower,
                        current.defense, current.passive, current.charging,
                        current.body, current.stamina, current.kiPower, current.maxKi),
                player);
    }

    private static Published current(EntityPlayerMP player) {
        MaxReleaseStats max = maxReleaseStats(player);
        int release = DBCAAttributeContext.fromPlayer(player).release;
        return new Published(0L,
                scaleByRelease(max.melee, release),
                max.melee, max.defense, max.passive, max.charging, max.kiPower,
                scaleByRelease(max.defense, release),
                scaleByRelease(max.passive, release),
                scaleByRelease(max.charging, release),
                stat(player, StatType.MAX_BODY), stat(player, StatType.MAX_STAMINA),
                scaleByRelease(max.kiPower, release), stat(player, StatType.MAX_ENERGY));
    }

    /**
     * Returns maximum * min(release, 150) / 100 with integer division, or zero for a null or
     * non-positive maximum or a release of 0 or less. Example: maximum 200 at release 75 gives
     * 150; at release 200 the cap applies and gives 300; maximum 7 at release 50 gives 3 because
     * 350 / 100 truncates.
     */
    private static BigInteger scaleByRelease(BigInteger maximum, int release) {
        if (maximum == null || maximum.signum() <= 0 || release <= 0) {
            return BigInteger.ZERO;
        }
        return maximum.multiply(java.math.BigInteger.valueOf(Math.min(150, release)))
                .divide(java.math.BigInteger.valueOf(100L));
    }

    /**
     * The constructor turns null into zero and clamps negatives to zero, so scaleByRelease and
     * Published receive only non-negative maxima from here.
     */
    private static final class MaxReleaseStats {
        static final MaxReleaseStats ZERO = new MaxReleaseStats(BigInteger.ZERO, BigInteger.ZERO,
                BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO);
        final BigInteger melee;
        final BigInteger defense;
        final BigInteger passive;
        final BigInteger charging;
        final BigInteger kiPower;

        MaxReleaseStats(BigInteger melee, BigInteger defense, BigInteger passive,
                        BigInteger charging, BigInteger kiPower) {
            this.melee = safe(melee);
            this.defense = safe(defense);
            this.passive = safe(passive);
            this.charging = safe(charging);
            this.kiPower = safe(kiPower);
        }

        private static BigInteger safe(BigInteger value) {
            return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
        }
    }

    /**
     * Computes the combat-HUD totals at maximum release in one snapshot. Any failure returns all
     * zeros.
     */
    private static MaxReleaseStats maxReleaseStats(EntityPlayerMP player) {
        try {
            // Forcing release 100 makes the maxima independent of the player's current release;
            // melee damage is passed through the combat attack service instead of being taken
            // straight from the snapshot.
            DBCAAttributeContext base = DBCAAttributeContext.fromPlayer(player).withRelease(100);
            StatManager.StatSnapshot snapshot = StatManager.computeAll(player, base);
            BigInteger melee = DBCACombatAttackService.meleeDamageForSheetAtRelease(
                    player, base, snapshot.get(StatType.MELEE_DAMAGE));
            return new MaxReleaseStats(melee, snapshot.get(StatType.DEFENSE),
                    snapshot.get(StatType.PASSIVE_REGEN), snapshot.get(StatType.CHARGING_SPEED),
                    snapshot.get(StatType.KI_POWER));
        } catch (Throwable ignored) {
            // Any Throwable, errors included, yields all zeros, which publish then sends as a
            // change if earlier values were non-zero.
            return MaxReleaseStats.ZERO;
        }
    }

    /**
     * Maps null, negative values and any thrown failure to zero.
     */
    private static BigInteger stat(EntityPlayerMP player, StatType type) {
        try {
            BigInteger value = StatManager.getStat(player, type);
            return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }

    /**
     * After construction every value field is non-null and non-negative, so sameValues can call
     * equals without null checks.
     */
    private static final class Published {
        final long revision;
        final BigInteger damage;
        final BigInteger maxReleaseDamage;
        final BigInteger maxReleaseDefense;
        final BigInteger maxReleasePassive;
        final BigInteger maxReleaseCharging;
        final BigInteger maxReleaseKiPower;
        final BigInteger defense;
        final BigInteger passive;
        final BigInteger charging;
        final BigInteger body;
        final BigInteger stamina;
        final BigInteger kiPower;
        final BigInteger maxKi;

        Published(long revision, BigInteger damage, BigInteger maxReleaseDamage,
                  BigInteger maxReleaseDefense, BigInteger maxReleasePassive,
                  BigInteger maxReleaseCharging, BigInteger maxReleaseKiPower,
                  BigInteger defense, BigInteger passive,
                  BigInteger charging, BigInteger body, BigInteger stamina,
                  BigInteger kiPower, BigInteger maxKi) {
            this.revision = revision;
            this.damage = safe(damage);
            this.maxReleaseDamage = safe(maxReleaseDamage);
            this.maxReleaseDefense = safe(maxReleaseDefense);
            this.maxReleasePassive = safe(maxReleasePassive);
            this.maxReleaseCharging = safe(maxReleaseCharging);
            this.maxReleaseKiPower = safe(maxReleaseKiPower);
            this.defense = safe(defense);
            this.passive = safe(passive);
            this.charging = safe(charging);
            this.body = safe(body);
            this.stamina = safe(stamina);
            this.kiPower = safe(kiPower);
            this.maxKi = safe(maxKi);
        }

        Published withRevision(long newRevision) {
            return new Published(newRevision, damage, maxReleaseDamage,
                    maxReleaseDefense, maxReleasePassive, maxReleaseCharging, maxReleaseKiPower,
                    defense, passive, charging, body, stamina, kiPower, maxKi);
        }

        /**
         * Compares all thirteen values but not the revision, and treats a null other as different,
         * so a player with no stored entry gets a packet.
         */
        boolean sameValues(Published other) {
            return other != null
                    && damage.equals(other.damage)
                    && maxReleaseDamage.equals(other.maxReleaseDamage)
                    && maxReleaseDefense.equals(other.maxReleaseDefense)
                    && maxReleasePassive.equals(other.maxReleasePassive)
                    && maxReleaseCharging.equals(other.maxReleaseCharging)
                    && maxReleaseKiPower.equals(other.maxReleaseKiPower)
                    && defense.equals(other.defense)
                    && passive.equals(other.passive)
                    && charging.equals(other.charging)
                    && body.equals(other.body)
                    && stamina.equals(other.stamina)
                    && kiPower.equals(other.kiPower)
                    && maxKi.equals(other.maxKi);
        }

        private static BigInteger safe(BigInteger value) {
            return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
        }
    }
}
