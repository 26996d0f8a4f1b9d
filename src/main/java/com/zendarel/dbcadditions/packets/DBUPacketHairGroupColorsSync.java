/*
 * Carries one player's name and their per-group hair colours from server to clients, where the
 * handler passes both to DBCAClientData keyed by that name. The colour array has GROUP_COUNT
 * entries after either constructor or decoding.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.hair.HairGroupColorStorage;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

public class DBUPacketHairGroupColorsSync implements IMessage {
    public String playerName = "";
    public int[] colors = new int[HairGroupColorStorage.GROUP_COUNT];

    public DBUPacketHairGroupColorsSync() {}
    public DBUPacketHairGroupColorsSync(String playerName, int[] colors) {
        this.playerName = playerName == null ? "" : playerName;
        // An array of the wrong length is ignored, which leaves the zero-filled default. An array
        // of the right length is cloned, so later edits by the caller do not reach the packet.
        if (colors != null && colors.length == HairGroupColorStorage.GROUP_COUNT) this.colors = colors.clone();
    }
    @Override public void toBytes(ByteBuf buffer) {
        ByteBufUtils.writeUTF8String(buffer, playerName); buffer.writeInt(colors.length);
        for (int i = 0; i < colors.length; i++) buffer.writeInt(colors[i]);
    }
    @Override public void fromBytes(ByteBuf buffer) {
        playerName = ByteBufUtils.readUTF8String(buffer); int len = buffer.readInt(); colors = new int[HairGroupColorStorage.GROUP_COUNT];
        // The sent count is clamped to 0..GROUP_COUNT. Surplus ints are read and discarded, and
        // missing groups get 0xFFFFFFFF; for example, a count of -1 leaves every group at that
        // value.
        int read = Math.min(HairGroupColorStorage.GROUP_COUNT, Math.max(0, len));
        for (int i = 0; i < read; i++) colors[i] = buffer.readInt();
        for (int i = read; i < len; i++) buffer.readInt(); for (int i = read; i < HairGroupColorStorage.GROUP_COUNT; i++) colors[i] = 0xFFFFFFFF;
    }
    public static class Handler extends DBUMessageHandler<DBUPacketHairGroupColorsSync> {
        @Override public void onClientSide(DBUPacketHairGroupColorsSync message) { DBCAClientData.setHairGroupColors(message.playerName, message.colors); }
    }
}
