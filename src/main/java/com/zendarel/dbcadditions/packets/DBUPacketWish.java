/*
 * Server-side handling of a wish picked by a byte code from the client. Codes 0 to 3 move the
 * player to a fixed dimension, and codes 1 to 3 also set a fixed position afterwards. Codes 4 to 9
 * each give a stack of one potara colour sized by DBCAConfig.PotaraAmount. These codes also set
 * the player's Potara cooldown to twice the configured value and save it before the item is added.
 * Any other code does nothing.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.DBCAConfig;
import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.dimensions.TeleporterDBUtils;
import com.zendarel.dbcadditions.items.ItemsDBCUtils;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;

public class DBUPacketWish implements IMessage {

    /**
     * A single byte on the wire; values outside 0 to 9 decode normally and are then ignored by the
     * handler.
     */
    byte wish;

    public DBUPacketWish() {

    }
    
    public DBUPacketWish(byte wish) {
        this.wish = wish;
    }

	@Override
	public void toBytes(ByteBuf buffer) {
        buffer.writeByte(wish);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
        wish = buffer.readByte();
    }

    public static class Handler extends DBUMessageHandler<DBUPacketWish> {
        public void onServerSide(EntityPlayerMP p, DBUPacketWish m) {

            final byte w = m.wish;

            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();

            // This range matches exactly the potara cases 4 to 9 below; with a configured cooldown
            // of 300, the player gets 600.
            if (w >= 4 && w <= 9) {
                DBCAPlayer player = DBCAPlayer.get(p);
                player.PotaraCooldown = DBCAConfig.PotaraCooldown * 2;
                player.saveNBTData();
            }

            switch (w) {
                case 0:
                    // Each teleport builds a TeleporterDBUtils for the target world and passes it
                    // to the server's dimension transfer.
                    server.func_71203_ab().transferPlayerToDimension(p, 98,
                            new TeleporterDBUtils(server.func_71218_a(98)));
                    break;
                case 1:
                    server.func_71203_ab().transferPlayerToDimension(p, 99,
                            new TeleporterDBUtils(server.func_71218_a(99)));
                    // The position is set after the transfer, so it applies in the new dimension;
                    // case 0 sets no position of its own.
                    p.field_71135_a.func_147364_a(-10, 70, 0, 0, 0);
                    break;
                case 2:
                    server.func_71203_ab().transferPlayerToDimension(p, 0,
                            new TeleporterDBUtils(server.func_71218_a(0)));
                    p.field_71135_a.func_147364_a(80, 220, 60, 0, 0);
                    break;
                case 3:
                    server.func_71203_ab().transferPlayerToDimension(p, 100,
                            new TeleporterDBUtils(server.func_71218_a(100)));
                    p.field_71135_a.func_147364_a(0, 74, -39, 0, 0);
                    break;

                case 4:
                    // The stack size comes from DBCAConfig.PotaraAmount, and the stack is added to
                    // the player's inventory.
                    p.field_71071_by.func_70441_a(new ItemStack(ItemsDBCUtils.potara_yellow, DBCAConfig.PotaraAmount));
                    break;
                case 5:
                    p.field_71071_by.func_70441_a(new ItemStack(ItemsDBCUtils.potara_green, DBCAConfig.PotaraAmount));
                    break;
                case 6:
                    p.field_71071_by.func_70441_a(new ItemStack(ItemsDBCUtils.potara_blue, DBCAConfig.PotaraAmount));
                    break;
                case 7:
                    p.field_71071_by.func_70441_a(new ItemStack(ItemsDBCUtils.potara_red, DBCAConfig.PotaraAmount));
                    break;
                case 8:
                    p.field_71071_by.func_70441_a(new ItemStack(ItemsDBCUtils.potara_pink, DBCAConfig.PotaraAmount));
                    break;
                case 9:
                    p.field_71071_by.func_70441_a(new ItemStack(ItemsDBCUtils.potara_white, DBCAConfig.PotaraAmount));
                    break;

            }

        }
    }

}
