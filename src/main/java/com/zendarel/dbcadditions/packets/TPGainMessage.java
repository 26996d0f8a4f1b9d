/*
 * Tells a client that it gained TP, with a transaction ID, a reason code and an amount. The client
 * keeps the newest gain it has seen. The server-side constructor clamps the amount to zero or more
 * so it can be written as unsigned. The client handler drops any message whose transaction ID is
 * older than the last one it recorded.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAWire;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

public final class TPGainMessage implements IMessage {
    private long transactionId;
    private int reason;
    private BigInteger amount = BigInteger.ZERO;

    public TPGainMessage() {
    }

    public TPGainMessage(long transactionId, int reason, BigInteger amount) {
        this.transactionId = transactionId;
        this.reason = reason;
        // A null amount becomes zero, and a negative one becomes zero through max, so
        // writeUnsigned always gets a non-negative value.
        this.amount = amount == null ? BigInteger.ZERO : amount.max(BigInteger.ZERO);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        DBCAWire.writeVarLong(buf, transactionId);
        DBCAWire.writeVarInt(buf, reason);
        DBCAWireBigInteger.writeUnsigned(buf, amount);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.transactionId = DBCAWire.readVarLong(buf);
        // The reason is decoded with 255 passed as readVarInt's limit.
        this.reason = DBCAWire.readVarInt(buf, 255);
        this.amount = DBCAWireBigInteger.readUnsigned(buf);
    }

    public static final class Handler extends DBUMessageHandler<TPGainMessage> {
        @Override
        public void onClientSide(TPGainMessage message) {
            // Only a strictly smaller ID is ignored. With last ID 7, a message with ID 5 is
            // dropped, while one with 7 or 8 replaces the stored gain.
            if (message.transactionId < DBCAClientData.lastTpTransaction) return;
            DBCAClientData.lastTpTransaction = message.transactionId;
            DBCAClientData.lastTpGainReason = message.reason;
            DBCAClientData.lastTpGain = message.amount;
        }
    }
}
