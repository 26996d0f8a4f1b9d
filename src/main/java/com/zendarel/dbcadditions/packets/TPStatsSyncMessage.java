/*
 * Sends a client the lifetime TP earned and spent totals, both as unsigned BigIntegers. On receipt
 * the client handler overwrites its stored totals with them.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

public final class TPStatsSyncMessage implements IMessage {
    private BigInteger earned = BigInteger.ZERO;
    private BigInteger spent = BigInteger.ZERO;

    public TPStatsSyncMessage() {
    }

    public TPStatsSyncMessage(BigInteger earned, BigInteger spent) {
        // Null or negative totals become zero, so the unsigned encoding in toBytes always gets a
        // valid value.
        this.earned = earned == null ? BigInteger.ZERO : earned.max(BigInteger.ZERO);
        this.spent = spent == null ? BigInteger.ZERO : spent.max(BigInteger.ZERO);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        DBCAWireBigInteger.writeUnsigned(buf, earned);
        DBCAWireBigInteger.writeUnsigned(buf, spent);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.earned = DBCAWireBigInteger.readUnsigned(buf);
        this.spent = DBCAWireBigInteger.readUnsigned(buf);
    }

    public static final class Handler extends DBUMessageHandler<TPStatsSyncMessage> {
        @Override
        public void onClientSide(TPStatsSyncMessage message) {
            DBCAClientData.tpEarned = message.earned;
            DBCAClientData.tpSpent = message.spent;
        }
    }
}
