/*
 * Keeps, per player UUID, the last TP balance sent and its revision, and turns each later balance
 * into a TPSyncMessage. The payload is either the new balance or the difference, whichever varint
 * form is not longer. The first publish for a player, or the first after remove, falls back to
 * sendFull, and an unchanged balance sends nothing. Every sent balance is followed by an
 * earned/spent TPStatsSyncMessage, and increases also send a TPGainMessage numbered from a counter
 * shared by all players.
 */
package com.zendarel.dbcadditions.network;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.packets.TPGainMessage;
import com.zendarel.dbcadditions.packets.TPStatsSyncMessage;
import com.zendarel.dbcadditions.packets.TPSyncMessage;

import java.math.BigInteger;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Publishes TP balance changes to the owning client with per-player revisions, sending either the
 * absolute balance or the delta, whichever encodes shorter. Positive changes also send a gain
 * message, and earned/spent statistics follow every change.
 */
public final class DBCATPSyncManager {

    /**
     * Passed unchanged into TPGainMessage; publish(player) uses REASON_GENERIC.
     */
    public static final int REASON_GENERIC = 0;
    public static final int REASON_TRAINING = 1;
    public static final int REASON_ABSORPTION = 2;
    public static final int REASON_ADMIN = 3;

    private static final ConcurrentHashMap<UUID, Published> PUBLISHED = new ConcurrentHashMap<>();
    /**
     * Shared across all players and starting at 1, so transaction numbers never repeat within a
     * run.
     */
    private static final AtomicLong TRANSACTIONS = new AtomicLong(1L);

    private DBCATPSyncManager() {
    }

    /**
     * Passes true and base revision 0 where publish passes false and the previous revision, always
     * sends the absolute balance, and continues the revision count from any stored entry instead
     * of restarting it.
     */
    public static void sendFull(EntityPlayerMP player) {
        if (player == null) return;
        BigInteger current = DBCAAttributes.getTrainingPoints(player);
        Published previous = PUBLISHED.get(player.func_110124_au());
        long revision = previous == null ? 1L : previous.revision + 1L;
        PUBLISHED.put(player.func_110124_au(), new Published(revision, current));
        DBUPackets.sendToClient(new TPSyncMessage(DBCAAttributeSyncManager.getSessionId(), true,
                0L, revision, true, current), player);
        sendStats(player);
    }

    public static void sendStats(EntityPlayerMP player) {
        if (player == null) return;
        DBUPackets.sendToClient(new TPStatsSyncMessage(
                DBCAAttributes.getTrainingPointsEarned(player),
                DBCAAttributes.getTrainingPointsSpent(player)), player);
    }

    public static void publish(EntityPlayerMP player) {
        publish(player, REASON_GENERIC);
    }

    public static void publish(EntityPlayerMP player, int reason) {
        if (player == null) return;
        BigInteger current = DBCAAttributes.getTrainingPoints(player);
        Published previous = PUBLISHED.get(player.func_110124_au());
        if (previous == null) {
            sendFull(player);
            return;
        }
        if (current.equals(previous.value)) return;

        BigInteger delta = current.subtract(previous.value);
        // Absolute wins ties. Example: 1000 to 1005 gives delta 5, which zigzags to 10 and takes 1
        // byte while 1005 takes 2, so the delta is sent; 5 to 1000000 takes 3 bytes either way, so
        // the balance is sent.
        boolean absolute = DBCAWireBigInteger.unsignedLength(current)
                <= DBCAWireBigInteger.signedLength(delta);
        long revision = previous.revision + 1L;
        DBUPackets.sendToClient(new TPSyncMessage(DBCAAttributeSyncManager.getSessionId(), false,
                previous.revision, revision, absolute, absolute ? current : delta), player);
        PUBLISHED.put(player.func_110124_au(), new Published(revision, current));

        // Spending gives a negative delta and sends no gain message, only the sync and the stats.
        if (delta.signum() > 0) {
            DBUPackets.sendToClient(new TPGainMessage(
                    TRANSACTIONS.getAndIncrement(), reason, delta), player);
        }
        sendStats(player);
    }

    public static void remove(UUID playerId) {
        if (playerId != null) {
            PUBLISHED.remove(playerId);
        }
    }

    private static final class Published {
        final long revision;
        final BigInteger value;

        Published(long revision, BigInteger value) {
            this.revision = revision;
            this.value = value;
        }
    }
}
