/*
 * Sends an entity's current and maximum life from server to client, keyed by both its UUID and its
 * numeric entity id. Each big value travels as decimal ASCII text after an unsigned 16-bit length,
 * and the text is capped at MAX_BIG_BYTES. Both ends clamp the values: current is at least zero
 * and maximum at least one, and the reader also caps current at maximum. The client handler does
 * not write the cache itself; it queues the update on the client packet executor.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.client.DBCAClientStoryLifeCache;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;

public final class DBUPacketStoryLifeSync implements IMessage {
    /**
     * Upper bound on the decimal text of one value, 4096 characters, well inside the 65535 an
     * unsigned short length can hold.
     */
    private static final int MAX_BIG_BYTES = 4096;
    private long uuidMost;
    private long uuidLeast;
    private int entityId;
    private BigInteger current = BigInteger.ZERO;
    /**
     * The default keeps maximum at least one, the same floor every other path enforces.
     */
    private BigInteger maximum = BigInteger.ONE;

    public DBUPacketStoryLifeSync() {}

    public DBUPacketStoryLifeSync(EntityLivingBase entity, BigInteger current, BigInteger maximum) {
        final UUID id = entity.func_110124_au();
        uuidMost = id.getMostSignificantBits();
        uuidLeast = id.getLeastSignificantBits();
        entityId = entity.func_145782_y();
        // A negative current becomes zero and a maximum below one becomes one, so (-5, 0) is sent
        // as (0, 1).
        this.current = current == null ? BigInteger.ZERO : current.max(BigInteger.ZERO);
        this.maximum = maximum == null ? BigInteger.ONE : maximum.max(BigInteger.ONE);
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeLong(uuidMost);
        buffer.writeLong(uuidLeast);
        buffer.writeInt(entityId);
        writeBig(buffer, current);
        writeBig(buffer, maximum);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        uuidMost = buffer.readLong();
        uuidLeast = buffer.readLong();
        entityId = buffer.readInt();
        current = readBig(buffer);
        // The read order must match toBytes: two longs, an int, then two length-prefixed values.
        // Once maximum is at least one, a larger current is lowered, so 150 over 100 arrives as
        // 100 over 100.
        maximum = readBig(buffer).max(BigInteger.ONE);
        if (current.compareTo(maximum) > 0) {
            current = maximum;
        }
    }

    private static void writeBig(ByteBuf buffer, BigInteger value) {
        byte[] bytes = value.toString(10).getBytes(StandardCharsets.US_ASCII);
        // The length is checked before anything is written, so an oversized value throws without
        // leaving a partial entry on the buffer.
        if (bytes.length > MAX_BIG_BYTES) {
            throw new IllegalArgumentException("Story life exceeds packet limit");
        }
        buffer.writeShort(bytes.length);
        buffer.writeBytes(bytes);
    }

    private static BigInteger readBig(ByteBuf buffer) {
        final int length = buffer.readUnsignedShort();
        // Rejects a zero length, a length over the cap and a length longer than the bytes left, so
        // a bad prefix fails before the array is allocated or the buffer is over-read.
        if (length < 1 || length > MAX_BIG_BYTES || length > buffer.readableBytes()) {
            throw new IllegalArgumentException("Invalid Story life length: " + length);
        }
        final byte[] bytes = new byte[length];
        buffer.readBytes(bytes);
        try {
            // Negative text such as -7 parses and is then raised to zero, while non-digit text is
            // rethrown as IllegalArgumentException.
            return new BigInteger(new String(bytes, StandardCharsets.US_ASCII), 10).max(BigInteger.ZERO);
        } catch (NumberFormatException malformed) {
            throw new IllegalArgumentException("Malformed Story life", malformed);
        }
    }

    public static final class Handler extends DBUMessageHandler<DBUPacketStoryLifeSync> {
        @Override
        public void onClientSide(final DBUPacketStoryLifeSync message) {
            DBCAClientPacketExecutor.enqueue(new Runnable() {
                @Override
                public void run() {
                    DBCAClientStoryLifeCache.update(new UUID(message.uuidMost, message.uuidLeast), message.entityId, message.current, message.maximum);
                }
            });
        }
    }
}
