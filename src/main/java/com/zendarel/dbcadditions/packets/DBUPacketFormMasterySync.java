/*
 * Sends the client the player's form-mastery text and stores it under FormMastery inside the
 * DBCAData compound of the player's "pres" NBT. The handler skips the update when there is no
 * client player or no pres compound. Otherwise it writes the string, then invalidates both the
 * StatManager and DBCADerivedStats caches for that player.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.client.DBCAClientPacketExecutor;
import com.zendarel.dbcadditions.stats.DBCADerivedStats;
import com.zendarel.dbcadditions.stats.StatManager;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Syncs the small client-side form mastery blob (`DBCAData.FormMastery`) and invalidates the
 * player's cached stats.
 */
public final class DBUPacketFormMasterySync implements IMessage {
	private String masteries;

	public DBUPacketFormMasterySync() { }

	public DBUPacketFormMasterySync(String masteries) {
		// Null becomes empty so toBytes always has a string to write.
		this.masteries = masteries == null ? "" : masteries;
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		ByteBufUtils.writeUTF8String(buffer, this.masteries == null ? "" : this.masteries);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		this.masteries = ByteBufUtils.readUTF8String(buffer);
	}

	public static final class Handler extends DBUMessageHandler<DBUPacketFormMasterySync> {
		@Override
		public void onClientSide(DBUPacketFormMasterySync message) {
			EntityPlayer player = DBCAClientPacketExecutor.getThePlayer();
			if (player == null) return;
			NBTTagCompound pres = DataUtils.nbt(player, "pres");
			if (pres == null) return;
			// A fresh compound is used when DBCAData is absent, so the write below has somewhere
			// to go.
			NBTTagCompound dbcadata = pres.func_74764_b("DBCAData") ? pres.func_74775_l("DBCAData") : new NBTTagCompound();
			dbcadata.func_74778_a("FormMastery", message == null || message.masteries == null ? "" : message.masteries);
			// Putting the compound back attaches a newly created DBCAData to pres, so the mastery
			// string is kept in both cases.
			pres.func_74782_a("DBCAData", dbcadata);
			// Force derived stats to rebuild with the new mastery.
			StatManager.invalidate(player);
			DBCADerivedStats.invalidate(player);
		}
	}
}
