/*
 * Keeps a server-side snapshot of each player's six attribute values and class id, each with a
 * revision number, and sends them to clients as full or incremental records. publish compares the
 * live values from DBCAAttributes with the stored Published snapshot. On any change it stores a
 * snapshot one revision higher and returns a record whose baseRevision names the snapshot it
 * builds on. flushDirtyPlayers runs publish for dirty or unpublished players and passes the
 * records to every recipient in range, while the sendFull methods send full records on request.
 * Every message carries SESSION_ID, so a client can tell state from a different session.
 */
package com.zendarel.dbcadditions.network;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;
import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;
import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.packets.AttributeSyncMessage;
import com.zendarel.dbcadditions.packets.DBUPackets;
import com.zendarel.dbcadditions.packets.ServerLimitsMessage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public final class DBCAAttributeSyncManager {
    /**
     * Kept squared (512 * 512 = 262144) because isVisible compares it with the value of
     * func_70068_e.
     */
    private static final double TRACKING_RANGE_SQ = 512.0D * 512.0D;
    /**
     * Masked with Long.MAX_VALUE so it is never negative; clients start at Long.MIN_VALUE, so the
     * first message a client gets from this session always differs and resets its state.
     */
    private static final long SESSION_ID =
            (System.currentTimeMillis() ^ System.nanoTime()) & Long.MAX_VALUE;
    /**
     * Last published snapshot per player UUID; flushes and full sends compare against it or read
     * from it, and remove drops it so the player starts again at revision 1.
     */
    private static final ConcurrentHashMap<UUID, Published> PUBLISHED = new ConcurrentHashMap();

    /**
     * The attribute array is cloned on construction and the class id is never null, so later
     * changes to the live array cannot alter what was published.
     */
    private static final class Published {
        final long revision;
        final BigInteger[] attributes;
        final String classId;

        Published(long revision, BigInteger[] attributes, String classId) {
            this.revision = revision;
            this.attributes = attributes.clone();
            this.classId = classId == null ? "" : classId;
        }
    }

    public static long getSessionId() {
        return SESSION_ID;
    }

    public static void sendInitial(EntityPlayerMP player) {
        if (player == null) {
            return;
        }
        // If a snapshot already exists, this sends it as is, even if it is older than the live
        // values. In that case the dirty bits are kept, so the next flush sends the difference.
        Published snapshot = currentPublished(player);
        DBUPackets.sendToClient(new AttributeSyncMessage(SESSION_ID, fullRecord(player, snapshot)), player);
        if (Arrays.equals(snapshot.attributes, DBCAAttributes.getAll(player))
                && snapshot.classId.equals(DBCAAttributes.getClassId(player))) {
            DBCAAttributes.consumeDirtyMask(player);
        }
    }

    /**
     * The first pass publishes each player whose dirty mask is nonzero or who has no snapshot yet,
     * and it must finish before the second pass so each recipient's batches hold all of this
     * call's changes. The second pass gives each online player the records of the changed subjects
     * visible to them, their own record included.
     */
    public static void flushDirtyPlayers() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.func_71203_ab() == null) {
            return;
        }
        List<?> allPlayers = server.func_71203_ab().field_72404_b;
        List<SubjectRecord> changed = new ArrayList<>();
        for (Object object : allPlayers) {
            if (!(object instanceof EntityPlayerMP)) {
                continue;
            }
            EntityPlayerMP subject = (EntityPlayerMP) object;
            int dirtyMask = DBCAAttributes.consumeDirtyMask(subject);
            // A player with no entry in PUBLISHED is published even when the mask is zero, which
            // yields a revision-1 full record.
            if (dirtyMask == 0 && PUBLISHED.containsKey(subject.func_110124_au())) {
                continue;
            }
            DBCAAttributeSyncRecord record = publish(subject);
            // publish returns null when nothing differs from the snapshot, for example when a
            // value marked dirty ended up unchanged.
            if (record != null) {
                changed.add(new SubjectRecord(subject, record));
            }
        }

        if (changed.isEmpty()) {
            return;
        }
        // Keyed by recipient; a recipient who sees no changed subject gets no entry and no
        // message.
        Map<EntityPlayerMP, List<DBCAAttributeSyncRecord>> visibleBatches = new HashMap();
        for (Object object : allPlayers) {
            if (!(object instanceof EntityPlayerMP)) {
                continue;
            }
            EntityPlayerMP recipient = (EntityPlayerMP) object;
            ArrayList<DBCAAttributeSyncRecord> records = new ArrayList<>();
            for (SubjectRecord item : changed) {
                // isVisible is true for the subject itself, so each changed player receives its
                // own record.
                if (isVisible(recipient, item.subject)) {
                    records.add(item.record);
                }
            }
            if (!records.isEmpty()) {
                visibleBatches.put(recipient, records);
            }
        }
        for (Map.Entry<EntityPlayerMP, List<DBCAAttributeSyncRecord>> entry : visibleBatches.entrySet()) {
            sendBatches(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sends the subject's published state as a full record, if the subject is online
     * and visible to the recipient.
     */
    public static void sendFullIfVisible(EntityPlayerMP recipient, UUID subjectId) {
        EntityPlayerMP subject = findOnline(subjectId);
        if (subject == null || !isVisible(recipient, subject)) {
            return;
        }
        Published snapshot = currentPublished(subject);
        DBUPackets.sendToClient(new AttributeSyncMessage(SESSION_ID, fullRecord(subject, snapshot)), recipient);
    }

    /**
     * Unlike sendFullCurrent, this sends whatever snapshot is stored, which may lag behind the
     * live values until the next flush; if there is no snapshot, one is created at revision 1.
     */
    public static void sendFull(EntityPlayerMP subject, EntityPlayerMP recipient) {
        if (subject == null || recipient == null || !isVisible(recipient, subject)) {
            return;
        }
        Published snapshot = currentPublished(subject);
        DBUPackets.sendToClient(new AttributeSyncMessage(SESSION_ID, fullRecord(subject, snapshot)), recipient);
    }

    /**
     * Publishes the subject's current attributes, under a new revision if they changed, and sends
     * them to the recipient as a full record.
     */
    public static void sendFullCurrent(EntityPlayerMP subject, EntityPlayerMP recipient) {
        // Any change is published as a record to the other visible clients, so they stay on the
        // same revision chain as the recipient.
        if (subject == null || recipient == null || !isVisible(recipient, subject)) return;
        DBCAAttributeSyncRecord changedRecord = publish(subject);
        if (changedRecord != null) {
            for (Object object : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
                if (object instanceof EntityPlayerMP && object != recipient
                        && isVisible((EntityPlayerMP) object, subject)) {
                    DBUPackets.sendToClient(new AttributeSyncMessage(SESSION_ID, changedRecord), (EntityPlayerMP) object);
                }
            }
        }
        // After publish, this is the snapshot just stored, so the recipient's full record carries
        // the same revision that the other clients advanced to.
        Published snapshot = currentPublished(subject);
        // publish has already stored the live values, so the dirty bits are taken here; a later
        // flush would otherwise call publish again and find nothing new.
        DBCAAttributes.consumeDirtyMask(subject);
        DBUPackets.sendToClient(new AttributeSyncMessage(SESSION_ID, fullRecord(subject, snapshot)), recipient);
    }

    /**
     * Each player is clamped to the current limits before flushDirtyPlayers runs, so the flush
     * compares the clamped values with the snapshots.
     */
    public static void broadcastLimitsAndClamp() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.func_71203_ab() == null) return;
        for (Object object : server.func_71203_ab().field_72404_b) {
            if (!(object instanceof EntityPlayerMP)) continue;
            EntityPlayerMP player = (EntityPlayerMP) object;
            DBCAAttributes.applyCurrentLimits(player);
            DBUPackets.sendToClient(new ServerLimitsMessage(DBCAAttributeConfig.getLimits()), player);
        }
        flushDirtyPlayers();
    }

    public static void remove(UUID playerId) {
        // After removal, the player's next flush starts a new chain with a revision-1 full record.
        if (playerId != null) PUBLISHED.remove(playerId);
    }

    /**
     * Returns a full revision-1 record when the player has no snapshot, and null when neither an
     * attribute nor the class id changed. Otherwise it returns a delta record and stores the new
     * snapshot. Example: with stored revision 4 and only one attribute changed, the record has
     * baseRevision 4, revision 5 and only that attribute's mask bit in changedMask.
     */
    private static DBCAAttributeSyncRecord publish(EntityPlayerMP subject) {
        BigInteger[] current = DBCAAttributes.getAll(subject);
        final String classId = DBCAAttributes.getClassId(subject);
        Published previous = PUBLISHED.get(subject.func_110124_au());
        if (previous == null) {
            Published snapshot = new Published(1L, current, classId);
            PUBLISHED.put(subject.func_110124_au(), snapshot);
            return fullRecord(subject, snapshot);
        }

        int changedMask = 0;
        int absoluteMask = 0;
        DBCAAttributeSyncRecord record = new DBCAAttributeSyncRecord();
        record.playerId = subject.func_110124_au();
        record.entityId = subject.func_145782_y();
        record.baseRevision = previous.revision;
        record.revision = previous.revision + 1L;
        record.full = false;

        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            int id = attribute.getId();
            // Unchanged attributes get no bit and no value, so write emits nothing for them.
            if (current[id].equals(previous.attributes[id])) continue;
            int bit = attribute.getMask();
            changedMask |= bit;
            BigInteger delta = current[id].subtract(previous.attributes[id]);
            // Send the absolute value when it encodes no larger than the delta
            if (DBCAWireBigInteger.unsignedLength(current[id]) <= DBCAWireBigInteger.signedLength(delta)) {
                // A tie goes to the absolute form; a bit in absoluteMask tells the client to
                // replace the value instead of adding to it.
                absoluteMask |= bit;
                record.values[id] = current[id];
            } else {
                record.values[id] = delta;
            }
        }
        if (!classId.equals(previous.classId)) {
            changedMask |= DBCAAttributeSyncRecord.CLASS_MASK;
            record.classId = classId;
        }
        // Returning before the put leaves the stored revision as it was, so the clients' base
        // revisions still match.
        if (changedMask == 0) return null;
        
        record.changedMask = changedMask;
        record.absoluteMask = absoluteMask;
        PUBLISHED.put(subject.func_110124_au(), new Published(record.revision, current, classId));
        return record;
    }

    /**
     * Creates a revision-1 snapshot from the live values when none exists; callers then send it
     * themselves as a full record.
     */
    private static Published currentPublished(EntityPlayerMP subject) {
        Published snapshot = PUBLISHED.get(subject.func_110124_au());
        if (snapshot == null) {
            snapshot = new Published(1L, DBCAAttributes.getAll(subject), DBCAAttributes.getClassId(subject));
            PUBLISHED.put(subject.func_110124_au(), snapshot);
        }
        return snapshot;
    }

    /**
     * Builds the full form: baseRevision 0, all six attribute bits plus CLASS_MASK set as changed,
     * and all six attributes marked absolute. A client can therefore replace its state without
     * holding any earlier revision.
     */
    private static DBCAAttributeSyncRecord fullRecord(EntityPlayerMP subject, Published snapshot) {
        DBCAAttributeSyncRecord record = new DBCAAttributeSyncRecord();
        record.playerId = subject.func_110124_au();
        record.entityId = subject.func_145782_y();
        record.baseRevision = 0L;
        record.revision = snapshot.revision;
        record.full = true;
        record.changedMask = DBCAAttributeSyncRecord.ALL_ATTRIBUTE_MASK
                | DBCAAttributeSyncRecord.CLASS_MASK;
        record.absoluteMask = DBCAAttributeSyncRecord.ALL_ATTRIBUTE_MASK;
        System.arraycopy(snapshot.attributes, 0, record.values, 0, 6);
        record.classId = snapshot.classId;
        return record;
    }

    private static void sendBatches(EntityPlayerMP recipient, List<DBCAAttributeSyncRecord> records) {
        // Splits the list into messages of at most 16 records: 40 records go out as 16, 16 and 8.
        // Each sublist is copied, so a message holds no view of the caller's list.
        for (int index = 0; index < records.size(); index += 16) {
            int end = Math.min(records.size(), index + 16);
            ArrayList<DBCAAttributeSyncRecord> batch = new ArrayList<>(records.subList(index, end));
            DBUPackets.sendToClient(new AttributeSyncMessage(SESSION_ID, batch), recipient);
        }
    }

    /**
     * A player always sees itself; any other player must have the same field_71093_bK value and be
     * within TRACKING_RANGE_SQ.
     */
    private static boolean isVisible(EntityPlayerMP recipient, EntityPlayerMP subject) {
        return recipient == subject
                || (recipient.field_71093_bK == subject.field_71093_bK
                && recipient.func_70068_e(subject) <= TRACKING_RANGE_SQ);
    }

    /**
     * Linear scan over field_72404_b; returns null for a null id, for no server, or when nothing
     * matches.
     */
    private static EntityPlayerMP findOnline(UUID id) {
        if (id == null || MinecraftServer.func_71276_C() == null) {
            return null;
        }
        for (Object object : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            if (object instanceof EntityPlayerMP && id.equals(((EntityPlayerMP) object).func_110124_au())) {
                return (EntityPlayerMP) object;
            }
        }
        return null;
    }

    /**
     * Pairs a changed subject with its record between the two passes of flushDirtyPlayers.
     */
    private static final class SubjectRecord {
        final EntityPlayerMP subject;
        final DBCAAttributeSyncRecord record;

        SubjectRecord(EntityPlayerMP subject, DBCAAttributeSyncRecord record) {
            this.subject = subject;
            this.record = record;
        }
    }

    private DBCAAttributeSyncManager() {}
}
