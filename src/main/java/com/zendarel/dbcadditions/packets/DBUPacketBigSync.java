/*
 * Carries one player's named big-integer values, keyed by entity id, from server to clients, which
 * merge them into that entity's DBCABigProps. The wire form is the entity id and a varint entry
 * count, then for each entry a varint key length, the UTF-8 key bytes and an unsigned value.
 * syncTo sends the values to the player alone, while syncToTracking also sends them to nearby
 * players.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.data.DBCABigProps;
import com.zendarel.dbcadditions.network.DBCAWire;
import com.zendarel.dbcadditions.network.DBCAWireBigInteger;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketBigSync implements IMessage {

    private int entityId;
    private final Map<String, BigInteger> data = new HashMap<>();

    public DBUPacketBigSync() {}

    public DBUPacketBigSync(EntityPlayer target, Map<String, BigInteger> data) {
        this.entityId = target.func_145782_y();
        if (data != null) this.data.putAll(data);
    }

    public int getEntityId() { return entityId; }
    /**
     * Returns the live map, not a copy.
     */
    public Map<String, BigInteger> getData() { return data; }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        DBCAWire.writeVarInt(buf, data.size());
        for (Map.Entry<String, BigInteger> e : data.entrySet()) {
            // Null keys are sent as empty strings and null values as zero.
            String key = e.getKey() == null ? "" : e.getKey();
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            // Keys over 255 UTF-8 bytes fail the whole encode, matching the 255 bound used when
            // reading.
            if (keyBytes.length > 255) throw new IllegalArgumentException("big sync key too long");
            DBCAWire.writeVarInt(buf, keyBytes.length);
            buf.writeBytes(keyBytes);
            DBCAWireBigInteger.writeUnsigned(buf, e.getValue() == null ? BigInteger.ZERO : e.getValue());
        }
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        this.entityId = buf.readInt();
        // The count is read with a bound of 1024.
        int n = DBCAWire.readVarInt(buf, 1024);
        this.data.clear();
        for (int i = 0; i < n; i++) {
            // A bad entry is skipped and the loop goes on, so a packet can decode with fewer
            // entries than its count.
            try {
                int len = DBCAWire.readVarInt(buf, 255);
                // Guards against a length larger than the bytes left in the buffer.
                if (len > buf.readableBytes()) throw new IllegalArgumentException("truncated key");
                byte[] keyBytes = new byte[len];
                buf.readBytes(keyBytes);
                String key = new String(keyBytes, StandardCharsets.UTF_8);
                this.data.put(key, DBCAWireBigInteger.readUnsigned(buf));
            } catch (Throwable ignored) {}
        }
    }

    public static void syncTo(EntityPlayerMP player) {
        DBCABigProps props = DBCABigProps.get(player);
        if (props != null) DBUPackets.sendToClient(new DBUPacketBigSync(player, props.getValues()), player);
    }

    public static void syncToTracking(EntityPlayer player) {
        DBCABigProps props = DBCABigProps.get(player);
        if (props == null) return;
        // Reaches players in the same dimension within 512 blocks of the player.
        DBUPackets.sendToAllAround(new DBUPacketBigSync(player, props.getValues()), player.field_71093_bK,
                player.field_70165_t, player.field_70163_u, player.field_70161_v, 512.0D);
        if (player instanceof EntityPlayerMP) {
            // A server player is also sent the values directly.
            syncTo((EntityPlayerMP) player);
        }
    }

    public static class Handler extends DBUMessageHandler<DBUPacketBigSync> {
        @Override
        public void onClientSide(DBUPacketBigSync message) {
            DBCAClientPacketExecutor.enqueue(() -> {
                Entity e = DBCAClientPacketExecutor.getEntityById(message.getEntityId());
                if (e instanceof EntityPlayer) {
                    DBCABigProps props = DBCABigProps.get((EntityPlayer) e);
                    // putAll merges, so keys missing from the message keep their old client
                    // values.
                    if (props != null) props.getValues().putAll(message.getData());
                }
            });
        }
    }
}
