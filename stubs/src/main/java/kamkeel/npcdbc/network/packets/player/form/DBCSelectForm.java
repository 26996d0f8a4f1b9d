// Stand-in for NPCDBC: DBCSelectForm, the packet choosing a player's selected form.
package kamkeel.npcdbc.network.packets.player.form;

import java.io.IOException;

import io.netty.buffer.ByteBuf;
import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.PlayerDBCInfo;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.network.AbstractPacket;
import kamkeel.npcdbc.util.PlayerDataUtil;
import net.minecraft.entity.player.EntityPlayer;

public class DBCSelectForm extends AbstractPacket {
    private int formId;
    private boolean isDBC;

    public DBCSelectForm() {}

    public DBCSelectForm(int formId, boolean isDBC) {
        this.formId = formId;
        this.isDBC = isDBC;
    }

    public void sendData(ByteBuf out) throws IOException {
        out.writeInt(formId);
        out.writeBoolean(isDBC);
    }

    public void receiveData(ByteBuf in, EntityPlayer player) throws IOException {
        int id = in.readInt();
        boolean dbc = in.readBoolean();
        PlayerDBCInfo info = PlayerDataUtil.getDBCInfo(player);
        if (dbc) {
            info.selectedDBCForm = id;
            return;
        }
        IForm form = FormController.getInstance().get(id);
        if (id == -1 || form instanceof Form && ((Form) form).raceEligible(DBCData.get(player).Race)) info.selectedForm = id;
    }
}
