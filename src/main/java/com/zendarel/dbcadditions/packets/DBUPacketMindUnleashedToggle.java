/*
 * Empty client request asking the server to toggle Mind Unleashed for the sending player. The
 * handler only passes that player to DBCAMindUnleashed.toggle, so every check and state change
 * happens there.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.ability.DBCAMindUnleashed;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public final class DBUPacketMindUnleashedToggle implements IMessage {
    @Override
    public void toBytes(ByteBuf buf) {
        // no payload
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // no payload
    }

    public static final class Handler extends DBUMessageHandler<DBUPacketMindUnleashedToggle> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketMindUnleashedToggle message) {
            DBCAMindUnleashed.toggle(player);
        }
    }
}
