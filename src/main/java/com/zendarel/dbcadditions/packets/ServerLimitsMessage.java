/*
 * Sends the server's six attribute caps and their revision number to a client, which installs them
 * in place of its local limits. The revision goes out as a variable-length long and each cap as an
 * unsigned BigInteger, in index order. On receipt, any cap that is zero makes decoding fail
 * instead of installing.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.attributes.AttributeLimits;
import com.zendarel.dbcadditions.attributes.DBCAAttributeConfig;
import com.zendarel.dbcadditions.network.DBCAWire;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

public final class ServerLimitsMessage implements IMessage {
    private long revision;
    /**
     * Always six entries. The constructor copies exactly six from the limits, and fromBytes reads
     * exactly six.
     */
    private final BigInteger[] maxima = new BigInteger[6];

    public ServerLimitsMessage() {
    }

    public ServerLimitsMessage(AttributeLimits limits) {
        this.revision = limits.getRevision();
        BigInteger[] values = limits.copyValues();
        System.arraycopy(values, 0, this.maxima, 0, this.maxima.length);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        DBCAWire.writeVarLong(buf, revision);
        for (BigInteger value : maxima) {
            DBCAWireBigInteger.writeUnsigned(buf, value);
        }
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.revision = DBCAWire.readVarLong(buf);
        for (int i = 0; i < maxima.length; i++) {
            maxima[i] = DBCAWireBigInteger.readUnsigned(buf);
            // A zero cap is rejected along with any negative one, so each installed maximum is at
            // least 1.
            if (maxima[i].signum() <= 0) {
                throw new IllegalArgumentException("invalid server cap");
            }
        }
    }

    public static final class Handler extends DBUMessageHandler<ServerLimitsMessage> {
        @Override
        public void onClientSide(ServerLimitsMessage message) {
            // Passes the array and revision received from the server to the client config.
            DBCAAttributeConfig.installSynchronizedLimits(message.maxima, message.revision);
        }
    }
}
