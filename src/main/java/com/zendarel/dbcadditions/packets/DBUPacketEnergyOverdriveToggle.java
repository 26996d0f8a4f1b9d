/*
 * Carries no data: when the server receives it, DBCAEnergyOverdrive.toggle flips Energy Overdrive
 * for the sending player. Both serializers are empty because the packet type alone is the whole
 * request.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.ability.DBCAEnergyOverdrive;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Server-authoritative toggle for Energy Overdrive.
 */
public final class DBUPacketEnergyOverdriveToggle implements IMessage {
	public DBUPacketEnergyOverdriveToggle() { }

	@Override
	public void toBytes(ByteBuf buffer) { }

	@Override
	public void fromBytes(ByteBuf buffer) { }

	public static final class Handler extends DBUMessageHandler<DBUPacketEnergyOverdriveToggle> {
		@Override
		public void onServerSide(EntityPlayerMP sender, DBUPacketEnergyOverdriveToggle message) {
			DBCAEnergyOverdrive.toggle(sender);
		}
	}
}
