/*
 * Reports to the client whether the server accepted a hair-customization save, along with a short
 * text message. The wire form is a boolean, an unsigned short length, and that many UTF-8 bytes.
 * The client handler stores the message and a result of 1 or 0 in DBCAClientData.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAClientData;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Resultado del guardado de la personalización de cabello enviado por el servidor. */
public final class DBUPacketHairCustomizationResult implements IMessage {
	private boolean accepted;
	private String message = "";

	public DBUPacketHairCustomizationResult() { }

	public DBUPacketHairCustomizationResult(boolean accepted, String message) {
		this.accepted = accepted;
		this.message = message == null ? "" : message;
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		buffer.writeBoolean(this.accepted);
		byte[] bytes = this.message.getBytes(StandardCharsets.UTF_8);
		// A message longer than 256 UTF-8 bytes is sent as empty rather than cut; for example, a
		// 300-byte message arrives as an empty string with the accepted flag unchanged.
		if (bytes.length > 256) bytes = new byte[0];
		buffer.writeShort(bytes.length);
		buffer.writeBytes(bytes);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		// Three bytes is the minimum frame: one for the boolean and two for the length.
		if (buffer.readableBytes() < 3) {
			this.accepted = false;
			this.message = "Incomplete response from server.";
			return;
		}
		this.accepted = buffer.readBoolean();
		int length = buffer.readUnsignedShort();
		// A length over 256, or longer than the bytes present, discards the rest of the buffer and
		// reports a rejection instead of reading past the end.
		if (length > 256 || length > buffer.readableBytes()) {
			buffer.skipBytes(buffer.readableBytes());
			this.accepted = false;
			this.message = "Invalid response from server.";
			return;
		}
		byte[] bytes = new byte[length];
		buffer.readBytes(bytes);
		this.message = new String(bytes, StandardCharsets.UTF_8);
	}

	public static final class Handler extends DBUMessageHandler<DBUPacketHairCustomizationResult> {
		@Override
		public void onClientSide(DBUPacketHairCustomizationResult result) {
			if (result == null) return;
			DBCAClientData.hairCustomizationSaveMessage = result.message == null ? "" : result.message;
			// 1 means accepted and 0 means refused.
			DBCAClientData.hairCustomizationSaveResult = result.accepted ? 1 : 0;
		}
	}
}
