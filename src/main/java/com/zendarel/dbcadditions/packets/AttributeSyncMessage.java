/*
 * Carries a batch of attribute records tagged with a session id, written as a protocol byte, the
 * session id, a varint count and the records. On the client each record goes through
 * DBCAClientAttributeState.apply. A gap triggers an AttributeResyncRequest for that record's
 * player. An applied record that belongs to the local player is copied into DBCAClientData, the
 * player's attributes, the JRMCoreH mirror and the class id.
 */
package com.zendarel.dbcadditions.packets;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAAttributeSyncRecord;
import com.zendarel.dbcadditions.network.DBCAClientAttributeState;
import com.zendarel.dbcadditions.network.DBCAWire;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Batch of attribute sync records belonging to one sync session.
 */
public final class AttributeSyncMessage implements IMessage {
    /**
     * Sent as the first byte; fromBytes rejects any other value before reading further.
     */
    public static final int PROTOCOL = 1;
    public static final int MAX_RECORDS = 16;

    private long sessionId;
    private final List<DBCAAttributeSyncRecord> records = new ArrayList<DBCAAttributeSyncRecord>();

    public AttributeSyncMessage() {
        // Required by Forge networks.
    }

    /**
     * The records are copied into this message's own list, and a null list gives an empty batch.
     */
    public AttributeSyncMessage(long sessionId, List<DBCAAttributeSyncRecord> records) {
        this.sessionId = sessionId;
        if (records != null) {
            this.records.addAll(records);
        }
    }

    public AttributeSyncMessage(long sessionId, DBCAAttributeSyncRecord record) {
        this(sessionId, Collections.singletonList(record));
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        // An oversized batch fails at encode time instead of being split or cut, so callers must
        // chunk records to at most 16.
        if (records.size() > MAX_RECORDS) {
            throw new IllegalArgumentException("attribute batch too large");
        }
        buffer.writeByte(PROTOCOL);
        buffer.writeLong(sessionId);
        DBCAWire.writeVarInt(buffer, records.size());
        for (DBCAAttributeSyncRecord record : records) {
            record.write(buffer);
        }
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        int protocol = buffer.readUnsignedByte();
        if (protocol != PROTOCOL) {
            throw new IllegalArgumentException("attribute protocol mismatch");
        }
        sessionId = buffer.readLong();
        // The same MAX_RECORDS bound is passed when reading the count.
        int count = DBCAWire.readVarInt(buffer, MAX_RECORDS);
        // Cleared so a reused instance holds only the records of this packet.
        records.clear();
        for (int i = 0; i < count; ++i) {
            records.add(DBCAAttributeSyncRecord.read(buffer));
        }
    }

    public static final class Handler extends DBUMessageHandler<AttributeSyncMessage> {
        @Override
        public void onClientSide(AttributeSyncMessage message) {
            EntityPlayer local = DBCAClientPacketExecutor.getThePlayer();
            for (DBCAAttributeSyncRecord record : message.records) {
                DBCAClientAttributeState.ApplyResult result = DBCAClientAttributeState.apply(message.sessionId, record);
                // On a gap the record is skipped and a full resend for its player is requested
                // instead.
                if (result == DBCAClientAttributeState.ApplyResult.GAP) {
                    DBUPackets.sendToServer(new AttributeResyncRequest(record.playerId));
                    continue;
                }
                if (result != DBCAClientAttributeState.ApplyResult.APPLIED) {
                    continue;
                }

                // The snapshot is read after apply, so it reflects this record; only the local
                // player's record touches client data.
                DBCAClientAttributeState.Snapshot snapshot = DBCAClientAttributeState.get(record.playerId);
                if (local != null && DBCAClientAttributeState.isLocalRecord(record, local.func_110124_au(), local.func_145782_y()) && snapshot != null) {
                    // A clone keeps DBCAClientData.attrBI independent of the snapshot array.
                    DBCAClientData.attrBI = snapshot.attributes.clone();
                    DBCAClientData.attrRevision = snapshot.revision;
                    DBCAAttributes.applySynchronizedAttributes(local, snapshot.attributes);
                    dbca$refreshNpcdbcAttributeMirror(snapshot.attributes);
                    DBCAAttributes.applySynchronizedClassId(local, snapshot.classId);
                }
            }
        }

        /** Copies the first six synchronized attributes into JRMCoreH.PlyrAttrbts as legacy ints. */
        private static void dbca$refreshNpcdbcAttributeMirror(BigInteger[] attributes) {
            if (attributes == null || attributes.length < 6) {
                return;
            }
            // Any failure here is swallowed so the remaining records in the batch still get
            // applied.
            try {
                int[] mirror = JRMCoreH.PlyrAttrbts;
                if (mirror == null || mirror.length < 6) {
                    return;
                }
                for (int i = 0; i < 6; ++i) {
                    // Missing entries count as zero before conversion to the legacy int.
                    BigInteger value = attributes[i] == null ? BigInteger.ZERO : attributes[i];
                    mirror[i] = DBCAAttributes.toLegacyInt(value);
                }
            } catch (Throwable ignored) {
                // Refreshing the mirror is best-effort.
            }
        }
    }
}
