/*
 * Client request for a ki sense reading of one entity by id, tagged with a request id that the
 * reply echoes back. The server handler rate-limits each sender and resolves the entity id through
 * the object in the sender's field_70170_p. It evaluates the entity with DBCAKiSenseService and
 * answers with a DBUPacketSenseKiSync. LAST_REQUEST is static, so it is shared by every handler
 * call.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.sense.DBCAKiSenseResult;
import com.zendarel.dbcadditions.sense.DBCAKiSenseService;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;

public final class DBUPacketSenseKiRequest implements IMessage {
    /**
     * Maps each sender's UUID to the time of that sender's latest request; the shown code only
     * adds or overwrites entries.
     */
    private static final ConcurrentHashMap<UUID, Long> LAST_REQUEST = new ConcurrentHashMap<UUID, Long>();

    private int entityId;
    private int requestId;

    public DBUPacketSenseKiRequest() {
    }

    public DBUPacketSenseKiRequest(int entityId, int requestId) {
        this.entityId = entityId;
        this.requestId = requestId;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeInt(this.requestId);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.entityId = buf.readInt();
        this.requestId = buf.readInt();
    }

    public static final class Handler extends DBUMessageHandler<DBUPacketSenseKiRequest> {
        @Override
        public void onServerSide(EntityPlayerMP sender, DBUPacketSenseKiRequest message) {
            if (sender == null || sender.field_70170_p == null) {
                return;
            }

            // Throttle requests per player to one every 100 ms
            long now = System.currentTimeMillis();
            // put records the new time even when the request is then rejected, so a client sending
            // every 50 ms keeps pushing the window forward. At t=0 it is served. At t=50 it is
            // dropped (50 < 100). At t=100 it is compared with 50 rather than 0 and dropped again.
            Long previous = LAST_REQUEST.put(sender.func_110124_au(), Long.valueOf(now));
            if (previous != null && now - previous.longValue() < 100L) {
                return;
            }

            Entity raw = sender.field_70170_p.func_73045_a(message.entityId);
            if (!(raw instanceof EntityLivingBase)) {
                return;
            }

            EntityLivingBase target = (EntityLivingBase) raw;
            DBCAKiSenseResult result = DBCAKiSenseService.evaluate(sender, target);
            DBUPackets.sendToClient(new DBUPacketSenseKiSync(target, result, message.requestId), sender);
        }
    }
}
