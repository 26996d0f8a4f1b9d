package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.network.DBCACombatStatSyncManager;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Client -> Server.
 * On the server, we respond with:
 *   1) A full current snapshot of the player's attributes.
 *   2) The initial combat stat payload.
 */
public class DBUPacketRequestStats implements IMessage {
    @Override public void toBytes(ByteBuf buf) {}
    @Override public void fromBytes(ByteBuf buf) {}

    public static class Handler extends DBUMessageHandler<DBUPacketRequestStats> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketRequestStats message) {
            if (player == null) return;
            // The player is both the subject and the recipient. Attributes are sent before combat
            // stats, in the order the class comment lists.
            DBCAAttributeSyncManager.sendFullCurrent(player, player);
            DBCACombatStatSyncManager.sendInitial(player);
        }
    }
}
