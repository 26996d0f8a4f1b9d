/*
 * Carries the Mind Unleashed state to the client: an on flag plus current and max values. The
 * client handler copies these into the static fields of DBCAClientData. The sending side uses the
 * three-argument constructor, and the network layer fills the no-argument instance through
 * fromBytes. toBytes and fromBytes must keep the same order: boolean, current, max.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

public final class DBUPacketMindUnleashedSync implements IMessage {
    private boolean active;
    private BigInteger current;
    private BigInteger max;

    public DBUPacketMindUnleashedSync() {
    }

    public DBUPacketMindUnleashedSync(boolean active, BigInteger current, BigInteger max) {
        this.active = active;
        // Null becomes zero and negatives are raised to zero, so a current of -5 is stored and
        // sent as 0.
        this.current = current == null ? BigInteger.ZERO : current.max(BigInteger.ZERO);
        this.max = max == null ? BigInteger.ZERO : max.max(BigInteger.ZERO);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(this.active);
        DBCAWireBigInteger.writeUnsigned(buf, this.current);
        DBCAWireBigInteger.writeUnsigned(buf, this.max);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.active = buf.readBoolean();
        this.current = DBCAWireBigInteger.readUnsigned(buf);
        this.max = DBCAWireBigInteger.readUnsigned(buf);
    }

    public static final class Handler extends DBUMessageHandler<DBUPacketMindUnleashedSync> {
        @Override
        public void onClientSide(DBUPacketMindUnleashedSync message) {
            DBCAClientData.mindUnleashedActive = message.active;
            DBCAClientData.mindUnleashedCurrent = message.current;
            DBCAClientData.mindUnleashedMax = message.max;
        }
    }
}
