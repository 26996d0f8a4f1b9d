/*
 * Sends the player's current and maximum Ki as unsigned big integers to the client, where the
 * handler stores the pair in DBCAClientKiCache once a client player exists.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCAClientKiCache;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Syncs the player's current and max Ki to the client.
 */
public class DBUPacketKiSync implements IMessage {

    private BigInteger curKi;
    private BigInteger maxKi;

    public DBUPacketKiSync() {}

    public DBUPacketKiSync(BigInteger curKi, BigInteger maxKi) {
        // Null inputs become zero so toBytes always has a value to write.
        this.curKi = curKi == null ? BigInteger.ZERO : curKi;
        this.maxKi = maxKi == null ? BigInteger.ZERO : maxKi;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        try {
            this.curKi = DBCAWireBigInteger.readUnsigned(buf);
            this.maxKi = DBCAWireBigInteger.readUnsigned(buf);
        } catch (Throwable ignored) {
            this.curKi = BigInteger.ZERO;
            this.maxKi = BigInteger.ZERO;
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        DBCAWireBigInteger.writeUnsigned(buf, curKi);
        DBCAWireBigInteger.writeUnsigned(buf, maxKi);
    }

    public static class ClientHandler extends DBUMessageHandler<DBUPacketKiSync> {
        @Override
        public void onClientSide(DBUPacketKiSync message) {
            EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
            // Packets that arrive before a client player exists are dropped, not queued.
            if (player == null) return;
            DBCAClientKiCache.updateKi(message.curKi, message.maxKi);
        }
    }
}
