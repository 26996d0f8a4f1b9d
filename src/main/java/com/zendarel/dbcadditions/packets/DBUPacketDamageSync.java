/*
 * Tells the client how much damage a target took. The wire form is the target's UUID as two longs,
 * followed by the damage as a signed BigInteger in the DBCAWireBigInteger format. A null damage
 * passed to the constructor becomes zero. The client handler records the pair in
 * DBCACombatDamageCache and ignores any error from it.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCACombatDamageCache;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.util.UUID;

public class DBUPacketDamageSync implements IMessage {
    private UUID targetUUID;
    private BigInteger damage;

    public DBUPacketDamageSync() { }

    public DBUPacketDamageSync(UUID targetUUID, BigInteger damage) {
        this.targetUUID = targetUUID;
        this.damage = damage != null ? damage : BigInteger.ZERO;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        long most = buf.readLong();
        long least = buf.readLong();
        this.targetUUID = new UUID(most, least);
        // Read the damage BigInteger with the shared codec; malformed or oversized input falls
        // back to zero instead of reaching the client combat-damage cache.
        try {
            this.damage = DBCAWireBigInteger.readSigned(buf);
        } catch (Throwable ignored) {
            this.damage = BigInteger.ZERO;
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // targetUUID must be non-null here, and the most-then-least order must match fromBytes.
        buf.writeLong(targetUUID.getMostSignificantBits());
        buf.writeLong(targetUUID.getLeastSignificantBits());
        DBCAWireBigInteger.writeSigned(buf, this.damage);
    }

    public static class Handler extends DBUMessageHandler<DBUPacketDamageSync> {
        @Override
        public void onClientSide(DBUPacketDamageSync message) {
            try {
                // Any failure while recording is swallowed, so a bad entry does not escape the
                // client handler.
                DBCACombatDamageCache.recordDamage(message.targetUUID, message.damage);
            } catch (Throwable ignored) { }
        }
    }
}
