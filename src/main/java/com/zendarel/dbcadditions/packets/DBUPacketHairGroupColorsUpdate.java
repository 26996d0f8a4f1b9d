/*
 * Carries a client's new per-group hair colours to the server. The server stores them both in
 * HairGroupColorStorage and in the full hair profile, then sends every player in the world the
 * colours and, when the profile encodes, its share code. The wire format matches the colour part
 * of the sync packet: an int count followed by that many ints.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.hair.DBCAHairCustomization;
import com.zendarel.dbcadditions.hair.DBCAHairCustomizationStorage;
import com.zendarel.dbcadditions.hair.HairGroupColorStorage;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketHairGroupColorsUpdate implements IMessage {
    public int[] colors = new int[HairGroupColorStorage.GROUP_COUNT];

    public DBUPacketHairGroupColorsUpdate() {}
    public DBUPacketHairGroupColorsUpdate(int[] colors) {
        if (colors != null && colors.length == HairGroupColorStorage.GROUP_COUNT) this.colors = colors.clone();
    }
    @Override public void toBytes(ByteBuf buffer) {
        buffer.writeInt(colors.length); for (int i = 0; i < colors.length; i++) buffer.writeInt(colors[i]);
    }
    @Override public void fromBytes(ByteBuf buffer) {
        int len = buffer.readInt(); colors = new int[HairGroupColorStorage.GROUP_COUNT];
        int read = Math.min(HairGroupColorStorage.GROUP_COUNT, Math.max(0, len));
        for (int i = 0; i < read; i++) colors[i] = buffer.readInt();
        // As in the sync packet, surplus ints are consumed so the whole payload is read, and
        // absent groups default to 0xFFFFFFFF.
        for (int i = read; i < len; i++) buffer.readInt(); for (int i = read; i < HairGroupColorStorage.GROUP_COUNT; i++) colors[i] = 0xFFFFFFFF;
    }
    public static class Handler extends DBUMessageHandler<DBUPacketHairGroupColorsUpdate> {
        @Override public void onServerSide(EntityPlayerMP player, DBUPacketHairGroupColorsUpdate message) {
            if (player == null || message.colors == null || message.colors.length != HairGroupColorStorage.GROUP_COUNT) return;
            HairGroupColorStorage.write(player, message.colors);
            DBCAHairCustomization profile = DBCAHairCustomizationStorage.read(player);
            // Copying each colour into the profile keeps the two stores in step before the profile
            // is written back.
            for (int i = 0; i < HairGroupColorStorage.GROUP_COUNT; i++) profile.setColor(i, message.colors[i]);
            DBCAHairCustomizationStorage.write(player, profile);
            DBUPackets.sendToAll(new DBUPacketHairGroupColorsSync(player.func_70005_c_(), message.colors), player.field_70170_p);
            // An empty share code means the profile could not be encoded, so in that case only the
            // colour sync goes out.
            String shareCode = profile.toShareCode(); if (!shareCode.isEmpty()) DBUPackets.sendToAll(new DBUPacketHairCustomizationSync(player.func_110124_au(), shareCode), player.field_70170_p);
        }
    }
}
