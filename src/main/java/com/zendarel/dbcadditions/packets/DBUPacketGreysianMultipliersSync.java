/*
 * Sends the client four Greysian transformation multipliers (calm, emotions unleashed, full
 * emotions and god) as four doubles in that fixed order. The client handler passes them in the
 * same order to RaceManager.applyGreysianTransformationMultipliers.
 */
package com.zendarel.dbcadditions.packets;

import RalveNor.JRMCore.race.RaceManager;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

/**
 * Keeps the four Greysian transformation multipliers in sync with the client.
 */
public final class DBUPacketGreysianMultipliersSync implements IMessage {
	private double calm;
	private double emotionsUnleashed;
	private double fullEmotions;
	private double god;

	public DBUPacketGreysianMultipliersSync() { }

	public DBUPacketGreysianMultipliersSync(double calm,
			double emotionsUnleashed,
			double fullEmotions,
			double god) {
		this.calm = calm;
		this.emotionsUnleashed = emotionsUnleashed;
		this.fullEmotions = fullEmotions;
		this.god = god;
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		// The doubles carry no labels on the wire, so this order must match fromBytes and the
		// handler's argument order.
		buffer.writeDouble(this.calm);
		buffer.writeDouble(this.emotionsUnleashed);
		buffer.writeDouble(this.fullEmotions);
		buffer.writeDouble(this.god);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		this.calm = buffer.readDouble();
		this.emotionsUnleashed = buffer.readDouble();
		this.fullEmotions = buffer.readDouble();
		this.god = buffer.readDouble();
	}

	public static final class Handler extends DBUMessageHandler<DBUPacketGreysianMultipliersSync> {
		@Override
		public void onClientSide(DBUPacketGreysianMultipliersSync message) {
			RaceManager.applyGreysianTransformationMultipliers(
					message.calm,
					message.emotionsUnleashed,
					message.fullEmotions,
					message.god);
		}
	}
}
