/*
 * Tells the client whether a named player's Potara fusion is active, and the handler stores the
 * pair through DBCAClientData.setPotaraFusion. The name goes first as a UTF-8 string, then the
 * flag, and fromBytes reads them back in that same order.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

public final class DBUPacketPotaraFusionSync implements IMessage {
    private String playerName = "";
    private boolean active;

    public DBUPacketPotaraFusionSync() {
    }

    public DBUPacketPotaraFusionSync(String playerName, boolean active) {
        // A null name is sent as an empty string, which the client handler then ignores without
        // touching DBCAClientData.
        this.playerName = playerName == null ? "" : playerName;
        this.active = active;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, this.playerName);
        buf.writeBoolean(this.active);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.playerName = ByteBufUtils.readUTF8String(buf);
        this.active = buf.readBoolean();
    }

    public static final class Handler extends DBUMessageHandler<DBUPacketPotaraFusionSync> {
        @Override
        public void onClientSide(DBUPacketPotaraFusionSync message) {
            if (message == null || message.playerName == null || message.playerName.isEmpty()) {
                return;
            }

            DBCAClientData.setPotaraFusion(message.playerName, message.active);
        }
    }
}
