/*
 * Carries a share-code string from client to server, where the handler rate-limits the sender,
 * parses the code into a hair profile, re-encodes it, stores it and broadcasts it. Every exit path
 * answers the sender with a result packet. On the wire the string is an unsigned 16-bit length
 * followed by UTF-8 bytes, written by writeBounded and read by readBounded; other classes in this
 * package can also call both. One per-player timestamp map, shared by all handlers, enforces a
 * one-second gap between save attempts.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.hair.DBCAHairCustomizationStorage;
import com.zendarel.dbcadditions.hair.DBCAHairSyncService;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;

/** Client request to change profile. The server validates and becomes the sole mutator. */
public final class DBUPacketHairCustomizationUpdate implements IMessage {
    /**
     * Weak keys let entries for players that are no longer referenced be collected; the map is
     * only touched inside the synchronized allowSave.
     */
    private static final Map<EntityPlayerMP, Long> LAST_SAVE = new WeakHashMap<EntityPlayerMP, Long>();
    private String shareCode = "";

    public DBUPacketHairCustomizationUpdate() {}

    public DBUPacketHairCustomizationUpdate(String shareCode) {
        this.shareCode = shareCode == null ? "" : shareCode;
    }

    @Override public void toBytes(ByteBuf buffer) { writeBounded(buffer, shareCode); }

    @Override public void fromBytes(ByteBuf buffer) { shareCode = readBounded(buffer); }

    public static class Handler extends DBUMessageHandler<DBUPacketHairCustomizationUpdate> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketHairCustomizationUpdate message) {
            if (player == null || message == null) return;
            if (!allowSave(player)) {
                DBUPackets.sendToClient(new DBUPacketHairCustomizationResult(false, "Wait one second before saving again."), player); return;
            }
            DBCAHairCustomization profile = DBCAHairCustomization.fromShareCode(message.shareCode);
            if (profile == null) {
                DBUPackets.sendToClient(new DBUPacketHairCustomizationResult(false, "Profile rejected: invalid format or data."), player); return;
            }
            // The re-encoded code acts only as a check here: an empty result stops the save before
            // anything is written to player data.
            String code = profile.toShareCode();
            if (code.isEmpty()) { DBUPackets.sendToClient(new DBUPacketHairCustomizationResult(false, "Profile is too large or invalid."), player); return; }
            if (!DBCAHairCustomizationStorage.write(player, profile)) { DBUPackets.sendToClient(new DBUPacketHairCustomizationResult(false, "Could not persist the profile in player data."), player); return; }
            DBCAHairSyncService.broadcast(player);
            DBUPackets.sendToClient(new DBUPacketHairCustomizationResult(true, "Hair profile saved and synchronized."), player);
        }
    }

    private static synchronized boolean allowSave(EntityPlayerMP player) {
        long now = System.currentTimeMillis(); Long previous = LAST_SAVE.get(player);
        // The stamp is refreshed on every allowed attempt, even one that later fails validation.
        // For example, with attempts at 0 ms and 999 ms the second is refused, while an attempt at
        // 1000 ms passes.
        if (previous != null && now - previous < 1000L) return false;
        LAST_SAVE.put(player, now); return true;
    }

    static void writeBounded(ByteBuf buffer, String value) {
        // Payloads over 32768 bytes are replaced by an empty one, so the length always fits the
        // unsigned short that readBounded reads back.
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8); if (bytes.length > 32768) bytes = new byte[0];
        buffer.writeShort(bytes.length); buffer.writeBytes(bytes);
    }

    static String readBounded(ByteBuf buffer) {
        if (buffer.readableBytes() < 2) return ""; int length = buffer.readUnsignedShort();
        // An oversized or truncated length drains the rest of the buffer and yields an empty
        // string. For example, a prefix of 40000 is refused even if that many bytes follow.
        if (length > 32768 || length > buffer.readableBytes()) { buffer.skipBytes(buffer.readableBytes()); return ""; }
        byte[] bytes = new byte[length]; buffer.readBytes(bytes); return new String(bytes, StandardCharsets.UTF_8);
    }
}
