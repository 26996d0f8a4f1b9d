/*
 * Carries one GUI id from client to server as a single int, written and read in the same order.
 * The server handler drops null inputs and players without a world. It opens the GUI only when the
 * id is GUI_CONTAINER.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.DBCAdditions;
import com.zendarel.dbcadditions.common.DBCAGuiHandler;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Client-to-server request to open one of the mod's GUIs (discriminator 9), sent by the extra
 * inventory key. Only the extra inventory (GUI 2) is opened this way: the masters' talk screens
 * and the form editor are opened by their own paths.
 */
public class DBUPacketOpenGui implements IMessage {

    private int guiID;

    /**
     * The no-argument constructor is the one the network layer uses before fromBytes fills the id.
     */
    public DBUPacketOpenGui() {
    }

    public DBUPacketOpenGui(int guiID) {
        this.guiID = guiID;
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        // Four bytes each way; toBytes and fromBytes must stay symmetric.
        buffer.writeInt(this.guiID);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        this.guiID = buffer.readInt();
    }

    public static class Handler extends DBUMessageHandler<DBUPacketOpenGui> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketOpenGui message) {
            if (player == null || message == null || player.field_70170_p == null) return;
            // Any other id is dropped, so a client cannot open containers the mod opens elsewhere.
            if (message.guiID != DBCAGuiHandler.GUI_CONTAINER) return;

            // The player's own block position, truncated like the masters' coordinates.
            player.openGui(DBCAdditions.instance, message.guiID, player.field_70170_p,
                    (int) player.field_70165_t, (int) player.field_70163_u, (int) player.field_70161_v);
        }
    }

}
