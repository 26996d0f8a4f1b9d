/*
 * Tells the client which form is active and carries the player's current and maximum ki, which are
 * read on the server when the message is built. On receipt the client always stores the form id.
 * If a local player exists, it then clears that player's cached stats and pushes the ki values
 * into the client ki cache and JRMCoreH. Finally it refreshes the client health cache from body
 * values computed at that moment.
 */
package com.zendarel.dbcadditions.packets;

import RalveNor.JRMCore.JRMCoreH;

import com.zendarel.dbcadditions.client.DBCAClientHealthCache;
import com.zendarel.dbcadditions.client.DBCAClientKiCache;
import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DBCAHealth;
import com.zendarel.dbcadditions.utils.DBCAKi;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayer;

public class DBUPacketTransformSync implements IMessage {

    int formID;
    BigInteger curKi;
    BigInteger maxKi;

    public DBUPacketTransformSync() {

    }
    
    public DBUPacketTransformSync(int formID, EntityPlayer player) {
        this.formID = formID;
        // A null player yields zero for both ki values.
        this.curKi = player == null ? BigInteger.ZERO : DBCAKi.getCurKi(player);
        this.maxKi = player == null ? BigInteger.ZERO : DBCAKi.getMaxKi(player);
    }

	@Override
	public void toBytes(ByteBuf buffer) {
        buffer.writeInt(formID);
        DBCAWireBigInteger.writeUnsigned(buffer, curKi);
        DBCAWireBigInteger.writeUnsigned(buffer, maxKi);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
        formID = buffer.readInt();
        // The read order must match toBytes: the form id, then current ki, then maximum ki.
        curKi  = DBCAWireBigInteger.readUnsigned(buffer);
        maxKi  = DBCAWireBigInteger.readUnsigned(buffer);
    }

    public static class Handler extends DBUMessageHandler<DBUPacketTransformSync> {

        public void onClientSide(DBUPacketTransformSync message) {

            // Stored before the player check, so the form id updates even when no local player
            // exists yet.
            DBCAClientData.currentDBAForm = message.formID;

            EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
            if (player == null) {
                return;
            }

            // Cached stats for the player are cleared before the ki values are applied and the
            // body values below are read.
            DBCADerivedStats.invalidate(player);
            StatManager.invalidate(player);

            DBCAClientKiCache.updateKi(message.curKi, message.maxKi);
            JRMCoreH.setCurEnergy(message.curKi);
            JRMCoreH.setMaxEnergy(message.maxKi);

            BigInteger maxBody = DBCAHealth.getMaxBody(player);
            BigInteger curBody = DBCAHealth.getCurBody(player);
            DBCAClientHealthCache.updateHealth(curBody, maxBody);
        }

    }

}
