package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

/**
 * Small per-player HUD state packet for the Energy Overdrive effect.
 *
 * Carries two values to the client:
 * 1. whether Energy Overdrive is currently active, and
 * 2. the current cooldown in ticks.
 */
public final class DBUPacketEnergyOverdriveSync implements IMessage {
	private boolean active;
	private int cooldownTicks;

	public DBUPacketEnergyOverdriveSync() { }

	public DBUPacketEnergyOverdriveSync(boolean active, int cooldownTicks) {
		this.active = active;
		// Negative cooldowns are clamped to 0 here and again on read; for example, -20 arrives as
		// 0.
		this.cooldownTicks = cooldownTicks < 0 ? 0 : cooldownTicks;
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		// Wire is 5 bytes: one boolean byte, then the cooldown int, read back in the same order.
		buffer.writeBoolean(this.active);
		buffer.writeInt(this.cooldownTicks);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		this.active = buffer.readBoolean();
		int cooldown = buffer.readInt();
		this.cooldownTicks = cooldown < 0 ? 0 : cooldown;
	}

	public static final class Handler extends DBUMessageHandler<DBUPacketEnergyOverdriveSync> {
		@Override
		public void onClientSide(DBUPacketEnergyOverdriveSync message) {
			DBCAClientData.energyOverdriveActive = message.active;
			DBCAClientData.energyOverdriveCooldownTicks = message.cooldownTicks;
		}
	}
}
