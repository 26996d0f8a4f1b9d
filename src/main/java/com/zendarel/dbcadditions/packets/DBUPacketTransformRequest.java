/*
 * Client request to switch the sender into a form given by numeric id, handled on the server. Id
 * zero means leave the current form. Any other id must resolve to a custom form that has a form
 * item, and the player must meet that item's requirements. On success the item is saved as the
 * selected form and the form is applied, and the player gets a chat message saying whether it took
 * effect.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class DBUPacketTransformRequest implements IMessage {

    int formID;

    public DBUPacketTransformRequest() {

    }
    
    public DBUPacketTransformRequest(int formID) {
        this.formID = formID;
    }

	@Override
	public void toBytes(ByteBuf buffer) {
        buffer.writeInt(formID);
	}

	@Override
	public void fromBytes(ByteBuf buffer) {
        formID = buffer.readInt();
    }

    public static class Handler extends DBUMessageHandler<DBUPacketTransformRequest> {
        public void onServerSide(EntityPlayerMP player, DBUPacketTransformRequest message) {
              if (player == null) {
                return;
            }
            // Zero is reserved for descending, and this path uses a newly constructed DBCAPlayer
            // rather than DBCAPlayer.get.
            if (message.formID == 0) {
                DBCAPlayer dbaPlayer = new DBCAPlayer(player);
                dbaPlayer.descend();
                return;
            }
            DBCAForm form = DBCAForms.getForm(message.formID);
            FormItem item = null;
            if (form != null) {
                item = FormItemsDBA.getFormItemByForm(form.getID());
            }
            // An unknown id, an id with no form item and a non-custom item all get the same
            // not-found message.
            if (form == null || item == null || !item.isCustomForm()) {
                player.func_145747_a(DBCAI18n.chat("§cDBCA: requested form was not found."));
                return;
            }
            if (!item.canTransform(player)) {
                player.func_145747_a(DBCAI18n.chat("§cDBCA: you do not meet the racial requirements for that form."));
                return;
            }
            // The player is already in the requested state, so nothing changes and no message is
            // sent.
            if (DataUtils.getDBCAStateId(player) == form.getID()) {
                return;
            }

DBCAPlayer dbaPlayer = DBCAPlayer.get(player);
dbaPlayer.selectedForm = item.getID();
// The selection is saved before ascendDBAForm runs.
dbaPlayer.saveNBTData();
dbaPlayer.ascendDBAForm(form.getID());
// Success is judged by reading DBAForm back after the call; if it is not the requested id, the
// player is told the requirements blocked it.
if (dbaPlayer.DBAForm == form.getID()) {
    player.func_145747_a(DBCAI18n.chat("§aDBCA: form applied."));
} else {
    player.func_145747_a(DBCAI18n.chat("§cDBCA: server evolution requirements blocked this form."));
}}
    }

}
