/*
 * Sends a form item id from the client; the server handler validates it and updates the player's
 * DBCA selection. A negative id resets the selection to -1. An unknown or unmet id is refused with
 * a chat message and leaves the selection unchanged. Otherwise the id is stored, and for a custom
 * form the player is moved into it at once.
 */
package com.zendarel.dbcadditions.packets;

import com.zendarel.dbcadditions.data.DBCAPlayer;
import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.FormItem;
import com.zendarel.dbcadditions.data.forms.FormItemsDBA;
import com.zendarel.dbcadditions.utils.DBCAI18n;
import com.zendarel.dbcadditions.utils.DataUtils;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Client-to-server choice of a form item from the form menu or the custom-form cycle
 * (discriminator 1). A negative id clears the selection. A custom item is entered at once;
 * any other item stays selected for the transform charge.
 */
public class DBUPacketSelectForm implements IMessage {

    private int formItemID;

    public DBUPacketSelectForm() {
    }

    public DBUPacketSelectForm(int formItemID) {
        this.formItemID = formItemID;
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeInt(this.formItemID);
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        this.formItemID = buffer.readInt();
    }

    public static class Handler extends DBUMessageHandler<DBUPacketSelectForm> {
        @Override
        public void onServerSide(EntityPlayerMP player, DBUPacketSelectForm message) {
            if (player == null || message == null) return;

            DBCAPlayer dbca = DBCAPlayer.get(player);
            if (message.formItemID < 0) {
                dbca.selectedForm = -1;
                dbca.saveNBTData();
                return;
            }

            // The client checks too, but a locked entry is refused here whatever it sent.
            FormItem item = FormItemsDBA.getFormItem(message.formItemID);
            if (item == null || !item.canTransform(player)) {
                player.func_145747_a(DBCAI18n.chat("§cDBCA: you do not meet the requirements for that form."));
                return;
            }

            // Saved only when the id changes, so re-sending the current selection writes nothing.
            if (dbca.selectedForm != message.formItemID) {
                dbca.selectedForm = message.formItemID;
                dbca.saveNBTData();
            }

            if (!item.isCustomForm()) return;
            DBCAForm form = item.getCustomForm();
            // There is no ascent when the custom item has no form or the player is already in it;
            // for example, re-selecting the active form does nothing more.
            if (form == null || DataUtils.getDBCAStateId(player) == form.getID()) return;

            dbca.ascendDBAFormFromSelector(form.getID());
            // The state is read again after the ascent, because the ascent can leave the player
            // where they were. The result picks between the sound and the refusal message.
            if (DataUtils.getDBCAStateId(player) == form.getID()) {
                player.field_70170_p.func_72956_a(player, "jinryuudragonbc:1610.sss", 1.0F, 1.0F);
            } else {
                player.func_145747_a(DBCAI18n.chat("§cDBCA: server evolution requirements blocked this form."));
            }
        }
    }

}
