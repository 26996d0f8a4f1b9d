/*
 * Sends the client one player's hair customization as a share code tagged with that player's UUID.
 * The share code is written and read with the bounded string helpers of
 * DBUPacketHairCustomizationUpdate. On the client, the handler parses the code into a
 * DBCAHairCustomization and stores it for that player in DBCAClientData. It then asks the render
 * hooks, found by name through reflection, to invalidate that player, and ignores any failure in
 * that last step.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;
import com.zendarel.dbcadditions.hair.DBCAHairCustomization;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/** Server-to-client sync of a player's hair customization share code. */
public final class DBUPacketHairCustomizationSync implements IMessage {
	/**
	 * The no-arg and null cases leave both UUID halves at zero, and the handler drops any message
	 * with that UUID.
	 */
	private UUID playerId = new UUID(0L, 0L);
	private String shareCode = "";

	public DBUPacketHairCustomizationSync() { }

	public DBUPacketHairCustomizationSync(UUID playerId, String shareCode) {
		this.playerId = playerId == null ? new UUID(0L, 0L) : playerId;
		this.shareCode = shareCode == null ? "" : shareCode;
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		buffer.writeLong(this.playerId.getMostSignificantBits());
		buffer.writeLong(this.playerId.getLeastSignificantBits());
		DBUPacketHairCustomizationUpdate.writeBounded(buffer, this.shareCode);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		// Fewer than 16 bytes cannot hold the UUID, so the message falls back to the zero UUID and
		// an empty code, and the handler ignores it.
		if (buffer.readableBytes() < 16) {
			this.playerId = new UUID(0L, 0L);
			this.shareCode = "";
			return;
		}
		this.playerId = new UUID(buffer.readLong(), buffer.readLong());
		this.shareCode = DBUPacketHairCustomizationUpdate.readBounded(buffer);
	}

	public static class Handler extends DBUMessageHandler<DBUPacketHairCustomizationSync> {
		@Override
		public void onClientSide(DBUPacketHairCustomizationSync message) {
			if (message == null || message.playerId == null ||
					(message.playerId.getMostSignificantBits() == 0L &&
					message.playerId.getLeastSignificantBits() == 0L)) return;
			DBCAHairCustomization profile = DBCAHairCustomization.fromShareCode(message.shareCode);
			// Keep the current hair when the share code cannot be parsed.
			if (profile == null) return;
			DBCAClientData.setHairCustomization(message.playerId, profile);
			try {
				// The class is resolved by name at run time, and any reflection failure is
				// swallowed, so the profile stored above stays in place.
				Class<?> render = Class.forName("com.zendarel.dbcadditions.hair.DBCAHairRenderHooks");
				render.getMethod("invalidatePlayer", UUID.class).invoke(null, message.playerId);
			} catch (Throwable ignored) { }
		}
	}
}
