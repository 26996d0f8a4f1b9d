/*
 * Holds one player's attribute update and encodes it to and from a ByteBuf. write emits the header
 * fields, then one value for each attribute whose bit is set in changedMask, followed by the class
 * id if CLASS_MASK is set. A value is written unsigned when its bit is also in absoluteMask and
 * signed otherwise. read consumes the same fields in the same order, so any change to write must
 * be mirrored there.
 */
package com.zendarel.dbcadditions.network;

import com.zendarel.dbcadditions.attributes.DBCAAttribute;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DBCAAttributeSyncRecord {
    /**
     * Bit 6 (64) sits just above the six attribute bits of ALL_ATTRIBUTE_MASK (63, bits 0 to 5),
     * so the largest changedMask, 127, still fits in one byte.
     */
    public static final int CLASS_MASK = 64;
    public static final int ALL_ATTRIBUTE_MASK = 63;

    public UUID playerId;
    public int entityId;
    public long baseRevision;
    public long revision;
    public boolean full;
    public int changedMask;
    public int absoluteMask;
    /**
     * Indexed by attribute id; entries whose bit is clear in changedMask are neither written nor
     * read.
     */
    public final BigInteger[] values = new BigInteger[6];
    public String classId;

    public void write(ByteBuf buf) {
        buf.writeLong(playerId.getMostSignificantBits());
        buf.writeLong(playerId.getLeastSignificantBits());
        buf.writeInt(entityId);
        DBCAWire.writeVarLong(buf, baseRevision);
        DBCAWire.writeVarLong(buf, revision);
        buf.writeBoolean(full);
        // Written as single bytes, which is why read takes them with readUnsignedByte.
        buf.writeByte(changedMask);
        buf.writeByte(absoluteMask);
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            int mask = attribute.getMask();
            if ((changedMask & mask) == 0) continue;
            BigInteger value = values[attribute.getId()];
            if ((absoluteMask & mask) != 0) {
                DBCAWireBigInteger.writeUnsigned(buf, value);
            } else {
                DBCAWireBigInteger.writeSigned(buf, value);
            }
        }
        if ((changedMask & CLASS_MASK) != 0) writeString(buf, classId);
    }

    public static DBCAAttributeSyncRecord read(ByteBuf buf) {
        DBCAAttributeSyncRecord record = new DBCAAttributeSyncRecord();
        record.playerId = new UUID(buf.readLong(), buf.readLong());
        record.entityId = buf.readInt();
        record.baseRevision = DBCAWire.readVarLong(buf);
        record.revision = DBCAWire.readVarLong(buf);
        record.full = buf.readBoolean();
        record.changedMask = buf.readUnsignedByte();
        record.absoluteMask = buf.readUnsignedByte();
        // Rejects any changedMask bit above 127 and any absoluteMask bit outside 63, before
        // reading the values whose count depends on these masks.
        if ((record.changedMask & ~(ALL_ATTRIBUTE_MASK | CLASS_MASK)) != 0
                || (record.absoluteMask & ~ALL_ATTRIBUTE_MASK) != 0) {
            throw new IllegalArgumentException("invalid attribute masks");
        }
        for (DBCAAttribute attribute : DBCAAttribute.values()) {
            int mask = attribute.getMask();
            if ((record.changedMask & mask) == 0) continue;
            record.values[attribute.getId()] = (record.absoluteMask & mask) != 0
                    ? DBCAWireBigInteger.readUnsigned(buf)
                    : DBCAWireBigInteger.readSigned(buf);
        }
        if ((record.changedMask & CLASS_MASK) != 0) record.classId = readString(buf);
        return record;
    }

    private static void writeString(ByteBuf buf, String value) {
        // A null id is sent as an empty string; ids longer than 128 UTF-8 bytes are refused here,
        // and readString passes the same 128 when reading.
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 128) throw new IllegalArgumentException("class id too long");
        DBCAWire.writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readString(ByteBuf buf) {
        int length = DBCAWire.readVarInt(buf, 128);
        // Checked before allocating, so a length beyond the remaining bytes fails here with
        // IllegalArgumentException.
        if (length > buf.readableBytes()) throw new IllegalArgumentException("truncated class id");
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
