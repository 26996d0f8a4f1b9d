/*
 * Carries the server's reply to the form editor back to the client as two UTF-8 strings in a fixed
 * order: the definitions JSON, then a status message. A null json becomes "[]" and a null message
 * becomes empty, both at construction and again when writing. On the client, the handler passes
 * both strings to CustomFormManager.acceptClientSnapshot.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.forms.CustomFormManager;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

public final class DBUPacketCustomFormEditorReply implements IMessage {
	private String json = "[]";
	private String message = "";

	public DBUPacketCustomFormEditorReply() { }

	public DBUPacketCustomFormEditorReply(String json, String message) {
		this.json = json == null ? "[]" : json;
		this.message = message == null ? "" : message;
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		ByteBufUtils.writeUTF8String(buffer, this.json == null ? "[]" : this.json);
		ByteBufUtils.writeUTF8String(buffer, this.message == null ? "" : this.message);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		this.json = ByteBufUtils.readUTF8String(buffer);
		this.message = ByteBufUtils.readUTF8String(buffer);
	}

	public static final class Handler extends DBUMessageHandler<DBUPacketCustomFormEditorReply> {
		@Override
		public void onClientSide(DBUPacketCustomFormEditorReply packet) {
			if (packet != null) CustomFormManager.acceptClientSnapshot(packet.json, packet.message);
		}
	}
}
