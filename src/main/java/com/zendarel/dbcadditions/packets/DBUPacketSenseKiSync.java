/*
 * Server-to-client reply carrying a ki sense result for one target. It holds the target UUID as
 * two longs, the entity id, the echoed request id, an allowed flag, a reason ordinal, a release
 * value and five non-negative BigIntegers. The client handler queues work that rebuilds the UUID,
 * decodes the reason and stores everything in DBCAClientSenseCache. On refusal, that work also
 * clears a matching lock-on. Field order in toBytes and fromBytes must match exactly.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.client.DBCAClientSenseCache;
import com.zendarel.dbcadditions.sense.DBCAKiSenseResult;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

public final class DBUPacketSenseKiSync implements IMessage {
    /**
     * Upper bound on the decimal digit count of one BigInteger, checked on both write and read,
     * and small enough for the unsigned short length prefix.
     */
    private static final int MAX_BIG_BYTES = 4096;

    private long uuidMost;
    private long uuidLeast;
    private int entityId;
    private int requestId;
    private boolean allowed;
    private int reason;
    private int release;
    private BigInteger detectablePower = BigInteger.ZERO;
    private BigInteger maxKi = BigInteger.ZERO;
    private BigInteger sensorCapacity = BigInteger.ZERO;
    private BigInteger currentHealth = BigInteger.ZERO;
    private BigInteger maxHealth = BigInteger.ZERO;

    public DBUPacketSenseKiSync() {
    }

    public DBUPacketSenseKiSync(EntityLivingBase target, DBCAKiSenseResult result, int requestId) {
        UUID id = target.func_110124_au();
        this.uuidMost = id.getMostSignificantBits();
        this.uuidLeast = id.getLeastSignificantBits();
        this.entityId = target.func_145782_y();
        this.requestId = requestId;
        // A null result counts as refused, with reason INVALID_TARGET and release 0. The five
        // numbers stay zero unless allowed, so a refusal carries no values.
        this.allowed = result != null && result.allowed;
        this.reason = result == null
                ? DBCAKiSenseResult.Reason.INVALID_TARGET.ordinal()
                : result.reason.ordinal();
        this.release = result == null ? 0 : result.release;
        if (this.allowed) {
            this.detectablePower = result.detectablePower;
            this.maxKi = result.maxKi;
            this.sensorCapacity = result.sensorCapacity;
            this.currentHealth = result.currentHealth;
            this.maxHealth = result.maxHealth;
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(this.uuidMost);
        buf.writeLong(this.uuidLeast);
        buf.writeInt(this.entityId);
        buf.writeInt(this.requestId);
        buf.writeBoolean(this.allowed);
        // Only the low 8 bits of the ordinal go on the wire and are read back unsigned, so
        // ordinals 0 to 255 survive; the handler maps anything outside the enum to INVALID_TARGET.
        buf.writeByte(this.reason);
        // Release is clamped to 0..150 before writing, so 200 goes out as 150 and -3 as 0,
        // matching the unsigned short read back.
        buf.writeShort(Math.max(0, Math.min(150, this.release)));
        writeBig(buf, this.detectablePower);
        writeBig(buf, this.maxKi);
        writeBig(buf, this.sensorCapacity);
        writeBig(buf, this.currentHealth);
        writeBig(buf, this.maxHealth);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.uuidMost = buf.readLong();
        this.uuidLeast = buf.readLong();
        this.entityId = buf.readInt();
        this.requestId = buf.readInt();
        this.allowed = buf.readBoolean();
        this.reason = buf.readUnsignedByte();
        this.release = buf.readUnsignedShort();
        this.detectablePower = readBig(buf);
        this.maxKi = readBig(buf);
        this.sensorCapacity = readBig(buf);
        this.currentHealth = readBig(buf);
        this.maxHealth = readBig(buf);
    }

    // Non-negative values are sent as length-prefixed decimal ASCII
    private static void writeBig(ByteBuf buf, BigInteger value) {
        // Null or negative values are written as 0. For 1234, the wire gets length 4 followed by
        // the ASCII bytes for 1, 2, 3 and 4.
        BigInteger safe = value == null || value.signum() < 0 ? BigInteger.ZERO : value;
        byte[] bytes = safe.toString(10).getBytes(StandardCharsets.US_ASCII);
        // The exception propagates out of toBytes, so the packet is not encoded instead of
        // carrying a cut-off number.
        if (bytes.length > MAX_BIG_BYTES) {
            throw new IllegalArgumentException("Sense Ki BigInteger exceeds packet limit");
        }
        buf.writeShort(bytes.length);
        buf.writeBytes(bytes);
    }

    private static BigInteger readBig(ByteBuf buf) {
        int length = buf.readUnsignedShort();
        // A zero length, a length above the limit, or a length longer than the bytes left is
        // rejected before allocating. A corrupt prefix therefore never causes a large array or a
        // short read.
        if (length < 1 || length > MAX_BIG_BYTES || length > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid Sense Ki BigInteger length: " + length);
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        try {
            // Parsed in base 10 and floored at zero, so a leading minus comes out as 0; any other
            // non-digit text is rethrown as IllegalArgumentException.
            return new BigInteger(new String(bytes, StandardCharsets.US_ASCII), 10).max(BigInteger.ZERO);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Malformed Sense Ki BigInteger", exception);
        }
    }

    public static final class Handler extends DBUMessageHandler<DBUPacketSenseKiSync> {
        @Override
        public void onClientSide(final DBUPacketSenseKiSync message) {
            // The cache update runs later on DBCAClientPacketExecutor rather than inside the
            // handler, and message is final so the anonymous Runnable can read it then.
            DBCAClientPacketExecutor.enqueue(new Runnable() {
                @Override
                public void run() {
                    UUID targetId = new UUID(message.uuidMost, message.uuidLeast);
                    DBCAKiSenseResult.Reason decodedReason =
                            message.reason >= 0 && message.reason < DBCAKiSenseResult.Reason.values().length
                                    ? DBCAKiSenseResult.Reason.values()[message.reason]
                                    : DBCAKiSenseResult.Reason.INVALID_TARGET;
                    DBCAClientSenseCache.update(targetId, message.entityId, message.allowed, decodedReason,
                            message.detectablePower, message.maxKi, message.sensorCapacity, message.release,
                            message.currentHealth, message.maxHealth);
                    if (!message.allowed) {
                        clearRejectedLockOn(message.entityId);
                    }
                }
            });
        }

        // Drops JRMCore's client lock-on if it points at the rejected entity
        private static void clearRejectedLockOn(int rejectedEntityId) {
            try {
                Class<?> clientTicks = Class.forName("RalveNor.JRMCore.JRMCoreCliTicH");
                Field field = clientTicks.getField("lockOn");
                Object current = field.get(null);
                // The static field is reset only when it holds an Entity with the refused id. Any
                // reflection failure, including the class not being found, is ignored.
                if (current instanceof Entity && ((Entity) current).func_145782_y() == rejectedEntityId) {
                    field.set(null, null);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
