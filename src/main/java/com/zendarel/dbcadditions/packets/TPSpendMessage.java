/*
 * Carries a client's request to spend TP and carries it out on the server once per request ID. The
 * client numbers each request, and the server keeps the last ID seen for each player UUID. Any ID
 * not above that stored value only triggers a full TP resync. Only attribute purchases reach the
 * transaction service. A failed or invalid purchase resends both the TP and the attribute state,
 * so the client can drop any prediction it made.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;
import com.zendarel.dbcadditions.network.DBCATPSyncManager;
import com.zendarel.dbcadditions.network.DBCATransactionService;
import com.zendarel.dbcadditions.network.DBCAWire;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayerMP;

public final class TPSpendMessage implements IMessage {
    public static final int PURCHASE_ATTRIBUTE = 0;

    /**
     * Last request ID per player UUID, shared across all handler calls. It is a concurrent map, so
     * lookups and updates from any thread don't corrupt it.
     */
    private static final ConcurrentHashMap<UUID, Integer> LAST_REQUEST = new ConcurrentHashMap<UUID, Integer>();

    private int requestId;
    private int purchaseType;
    private int targetId;
    private int quantity;

    public TPSpendMessage() {
    }

    public TPSpendMessage(int requestId, int purchaseType, int targetId, int quantity) {
        this.requestId = requestId;
        this.purchaseType = purchaseType;
        this.targetId = targetId;
        this.quantity = quantity;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        DBCAWire.writeVarInt(buf, requestId);
        DBCAWire.writeVarInt(buf, purchaseType);
        DBCAWire.writeVarInt(buf, targetId);
        DBCAWire.writeVarInt(buf, quantity);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Each field is read with its own limit passed to readVarInt: Integer.MAX_VALUE for the
        // ID, then 16, 255 and 100000 for type, target and quantity.
        this.requestId = DBCAWire.readVarInt(buf, Integer.MAX_VALUE);
        this.purchaseType = DBCAWire.readVarInt(buf, 16);
        this.targetId = DBCAWire.readVarInt(buf, 255);
        this.quantity = DBCAWire.readVarInt(buf, 100000);
    }

    public static final class Handler extends DBUMessageHandler<TPSpendMessage> {
        @Override
        public void onServerSide(EntityPlayerMP player, TPSpendMessage message) {
            if (player == null) return;

            // The incoming ID is stored before the comparison, so the map holds the most recently
            // received ID, not the highest. With 10 stored, a request with ID 4 is refused but
            // leaves 4 behind.
            Integer previous = LAST_REQUEST.put(player.func_110124_au(), message.requestId);
            if (previous != null && message.requestId <= previous) {
                // Repeated or stale request: resend the TP state instead of spending again.
                DBCATPSyncManager.sendFull(player);
                return;
            }

            // Any purchase type other than PURCHASE_ATTRIBUTE is treated as INVALID without
            // calling the service.
            DBCATransactionService.Result result = message.purchaseType == PURCHASE_ATTRIBUTE
                    ? DBCATransactionService.spendForAttribute(player, message.targetId, message.quantity)
                    : DBCATransactionService.Result.INVALID;

            // On success nothing is resent here. On any other result, both syncs go back so that
            // the client's TP and attribute views match the server again.
            if (result != DBCATransactionService.Result.SUCCESS) {
                DBCATPSyncManager.sendFull(player);
                DBCAAttributeSyncManager.sendFull(player, player);
            }
        }
    }
}
