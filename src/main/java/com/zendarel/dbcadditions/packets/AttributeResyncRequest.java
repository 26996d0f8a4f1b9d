/*
 * Carries a player UUID from a client that asks the server to resend that player's attribute
 * state. The server handler throttles each requester through the shared LAST_REQUEST map, then
 * passes the requester and the rebuilt UUID to DBCAAttributeSyncManager.sendFullIfVisible.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.network.DBCAAttributeSyncManager;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayerMP;

public final class AttributeResyncRequest implements IMessage {
    /**
     * Holds the time of each requester's latest request. It is shared by every handler call and
     * keyed by the requester's func_110124_au value.
     */
    private static final ConcurrentHashMap<UUID, Long> LAST_REQUEST = new ConcurrentHashMap<UUID, Long>();

    private long most;
    private long least;

    public AttributeResyncRequest() {
        // Required by Forge networks.
    }

    public AttributeResyncRequest(UUID subject) {
        most = subject.getMostSignificantBits();
        least = subject.getLeastSignificantBits();
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        // Written most then least; fromBytes reads in the same order to rebuild the UUID.
        buffer.writeLong(most);
        buffer.writeLong(least);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        most = buffer.readLong();
        least = buffer.readLong();
    }

    public static final class Handler extends DBUMessageHandler<AttributeResyncRequest> {
        @Override
        public void onServerSide(EntityPlayerMP requester, AttributeResyncRequest message) {
            if (requester == null) {
                return;
            }

            long now = System.currentTimeMillis();
            // The timestamp is stored before the check, so ignored requests also reset the window:
            // requests at 0, 400 and 800 ms send only the first.
            Long previous = LAST_REQUEST.put(requester.func_110124_au(), now);
            if (previous != null && now - previous < 500L) {
                return; // Ignore requests arriving within 500 ms of the previous one.
            }

            DBCAAttributeSyncManager.sendFullIfVisible(requester, new UUID(message.most, message.least));
        }
    }
}
