/*
 * Carries form-editor requests from client to server as an action code plus two strings, json and
 * message, whose meaning depends on the action. The handler first rejects any sender who fails the
 * level-4 dbcaformeditor check. It then dispatches on the action to CustomFormManager and answers
 * each handled case with a DBUPacketCustomFormEditorReply holding the current definitions JSON and
 * a status text. For SAVE_HAIR, json carries the form id as decimal text and message carries the
 * hair profile. Action values other than REQUEST, RELOAD, SAVE and SAVE_HAIR get no reply from
 * this handler.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.forms.CustomFormManager;
import com.zendarel.dbcadditions.utils.DBCAI18n;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Canal administrativo del editor en vivo. Solo los OP con permiso 4 pueden pedir, leer o
 * guardar el JSON completo.
 */
public final class DBUPacketCustomFormEditor implements IMessage {
	/**
	 * Only the int is sent on the wire, so these values must be the same on client and server.
	 */
	public static final int REQUEST = 0;
	public static final int SAVE = 1;
	public static final int SNAPSHOT = 2;
	public static final int RESULT = 3;
	public static final int RELOAD = 4;
	public static final int SAVE_HAIR = 5;

	private int action;
	/**
	 * Both strings default to empty, and the constructors also map null to empty, so toBytes has a
	 * value to write.
	 */
	private String json = "";
	private String message = "";

	/**
	 * The no-arg constructor lets the network layer create an empty message that fromBytes then
	 * fills.
	 */
	public DBUPacketCustomFormEditor() { }

	public DBUPacketCustomFormEditor(int action) {
		this(action, "", "");
	}

	public DBUPacketCustomFormEditor(int action, String json, String message) {
		this.action = action;
		this.json = json == null ? "" : json;
		this.message = message == null ? "" : message;
	}

	@Override
	public void toBytes(ByteBuf buffer) {
		// The write order action, json, message must match the read order in fromBytes.
		buffer.writeInt(this.action);
		ByteBufUtils.writeUTF8String(buffer, this.json == null ? "" : this.json);
		ByteBufUtils.writeUTF8String(buffer, this.message == null ? "" : this.message);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
		this.action = buffer.readInt();
		this.json = ByteBufUtils.readUTF8String(buffer);
		this.message = ByteBufUtils.readUTF8String(buffer);
	}

	public static final class Handler extends DBUMessageHandler<DBUPacketCustomFormEditor> {
		@Override
		public void onServerSide(EntityPlayerMP player, DBUPacketCustomFormEditor packet) {
			if (player == null || packet == null) return;
			// A failing sender gets an empty JSON array and an error text, and no definitions are
			// read or changed.
			if (!player.func_70003_b(4, "dbcaformeditor")) {
				DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply("[]", "Administrator permission is required."), player);
				return;
			}

			if (packet.action == REQUEST) {
				DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), "Editor connected to server."), player);
			} else if (packet.action == RELOAD) {
				boolean ok = CustomFormManager.reloadAndApply();
				DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), ok ? "Server JSON reloaded live." : "No se pudo recargar: " + CustomFormManager.getLastReloadError()), player);
			} else if (packet.action == SAVE) {
				// The limit counts Java chars, not encoded bytes, and it is checked before
				// saveAndApply, so an oversized payload never reaches the manager.
				if (packet.json == null || packet.json.length() > 65536) {
					DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), "The JSON file exceeds the 64 KB limit."), player);
					return;
				}
				// Any throwable from saving, runtime errors included, is turned into a reply; the
				// JSON in that reply is read after the failed attempt.
				try {
					CustomFormManager.saveAndApply(packet.json);
					DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), "Saved and applied without restarting."), player);
					player.func_145747_a(DBCAI18n.chat("[DBCAdditions] Custom forms updated live."));
				} catch (Throwable error) {
					// Some exceptions carry no message, so toString is used to give at least the
					// exception's class name.
					String reason = error.getMessage() == null ? error.toString() : error.getMessage();
					DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), "No se guard\u00f3: " + reason), player);
				}
			} else if (packet.action == SAVE_HAIR) {
				// For this action the hair profile travels in message, with a limit of 32768
				// chars.
				if (packet.message == null || packet.message.length() > 32768) {
					DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), "No se guard\u00f3 el cabello: el perfil est\u00e1 vac\u00edo o supera el l\u00edmite."), player);
					return;
				}
				try {
					// For example, json "12" targets form 12, while non-numeric text throws
					// NumberFormatException, which is caught below and reported like a save
					// failure.
					int formId = Integer.parseInt(packet.json);
					CustomFormManager.saveHairProfile(formId, packet.message);
					DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), "Hair saved and applied to the form."), player);
				} catch (Throwable error) {
					String reason = error.getMessage() == null ? error.toString() : error.getMessage();
					DBUPackets.sendToClient(new DBUPacketCustomFormEditorReply(CustomFormManager.getDefinitionsJson(), "No se guard\u00f3 el cabello: " + reason), player);
				}
			}
		}
	}
}
