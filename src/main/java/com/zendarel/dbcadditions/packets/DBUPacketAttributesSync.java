/*
 * Sends six non-negative big-integer attributes to a client as unsigned values. The client handler
 * replaces DBCAClientData.attrBI, bumps its revision and applies the values to the local player.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.attributes.DBCAAttributes;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public class DBUPacketAttributesSync implements IMessage {

    private BigInteger[] attrs = new BigInteger[6];

    public DBUPacketAttributesSync() {}

    public DBUPacketAttributesSync(BigInteger[] attrs) {
        for (int i = 0; i < this.attrs.length; i++) {
            // Negatives become zero, missing or null entries become zero and extras are dropped:
            // {5, -3} gives {5, 0, 0, 0, 0, 0}.
            this.attrs[i] = attrs != null && i < attrs.length && attrs[i] != null ? attrs[i].max(BigInteger.ZERO) : BigInteger.ZERO;
        }
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        for (int i = 0; i < this.attrs.length; i++) {
            DBCAWireBigInteger.writeUnsigned(buffer, this.attrs[i] == null ? BigInteger.ZERO : this.attrs[i]);
        }
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        for (int i = 0; i < this.attrs.length; i++) {
            try {
                // A failed read zeroes only that entry and the loop still tries the rest.
                this.attrs[i] = DBCAWireBigInteger.readUnsigned(buffer);
            } catch (Throwable ignored) {
                this.attrs[i] = BigInteger.ZERO;
            }
        }
    }

    public static class Handler extends DBUMessageHandler<DBUPacketAttributesSync> {
        @Override
        public void onClientSide(DBUPacketAttributesSync message) {
            // The update is queued again on DBCAClientPacketExecutor and skipped if there is no
            // local player yet.
            DBCAClientPacketExecutor.enqueue(() -> {
                EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
                if (player == null) {
                    return;
                }
                // A fresh array replaces attrBI instead of being written in place, and the values
                // are clamped again.
                DBCAClientData.attrBI = new BigInteger[6];
                for (int i = 0; i < DBCAClientData.attrBI.length; i++) {
                    DBCAClientData.attrBI[i] = message.attrs[i] == null ? BigInteger.ZERO : message.attrs[i].max(BigInteger.ZERO);
                }
                // The revision rises once per packet.
                ++DBCAClientData.attrRevision;
                DBCAAttributes.applySynchronizedAttributes(player, DBCAClientData.attrBI);
            });
        }
    }
}
