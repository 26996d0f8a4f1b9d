/*
 * Empty client-to-server request with no payload. When the server receives it, it sends the
 * requesting player a full training-point sync through DBCATPSyncManager.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.network.DBCATPSyncManager;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketTpRequest implements IMessage {

    public DBUPacketTpRequest() {}

    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf)   {}

    public static class Handler extends DBUMessageHandler<DBUPacketTpRequest> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketTpRequest m) {
            // Ignored when no sending player is resolved.
            if (player == null) return;
            DBCATPSyncManager.sendFull(player);
        }
    }
}
