/*
 * Client request to spend training points on one attribute. The server turns the upgrade mode into
 * a step count and asks DBCATransactionService to spend for that attribute. On any result other
 * than success, it resends the full training-point and attribute state so the client's figures
 * match the server's.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;
import com.zendarel.dbcadditions.network.DBCATransactionService;
import com.zendarel.dbcadditions.utils.DBCAUpgradeCost;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketUpgradeAttribute implements IMessage {

    private int attributeId;

    private int upgradeMode;

    public DBUPacketUpgradeAttribute() {}

    public DBUPacketUpgradeAttribute(int attributeId, int upgradeMode) {
        this.attributeId = attributeId;
        this.upgradeMode = upgradeMode;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(attributeId);
        buf.writeInt(upgradeMode);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        attributeId = buf.readInt();
        upgradeMode = buf.readInt();
    }

    public static class Handler extends DBUMessageHandler<DBUPacketUpgradeAttribute> {

    @Override
    public void onServerSide(EntityPlayerMP player, DBUPacketUpgradeAttribute msg) {
        // DBCAUpgradeCost maps the mode to a big step count, which is passed to the spend as the
        // quantity.
        BigInteger quantity = DBCAUpgradeCost.stepsBigForMode(msg.upgradeMode);
        DBCATransactionService.Result result = DBCATransactionService.spendForAttribute(
                player,
                msg.attributeId,
                quantity);
        // Nothing is sent on success. On failure, both full syncs overwrite what the client
        // currently shows with the server's values.
        if (result != DBCATransactionService.Result.SUCCESS) {
            DBCATPSyncManager.sendFull(player);
            DBCAAttributeSyncManager.sendFull(player, player);
        }
    }
	 }
}
