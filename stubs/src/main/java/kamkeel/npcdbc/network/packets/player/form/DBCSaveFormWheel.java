// Stand-in for NPCDBC: DBCSaveFormWheel, the packet putting a form on a slot of the form wheel.
package kamkeel.npcdbc.network.packets.player.form;

import java.io.IOException;

import io.netty.buffer.ByteBuf;
import kamkeel.npcdbc.data.PlayerDBCInfo;
import kamkeel.npcdbc.network.AbstractPacket;
import kamkeel.npcdbc.util.PlayerDataUtil;
import net.minecraft.entity.player.EntityPlayer;

public class DBCSaveFormWheel extends AbstractPacket {
    private int wheelSlot;
    private int formId;

    public DBCSaveFormWheel() {}

    public DBCSaveFormWheel(int wheelSlot, int formId) {
        this.wheelSlot = wheelSlot;
        this.formId = formId;
    }

    public void sendData(ByteBuf out) throws IOException {
        out.writeInt(wheelSlot);
        out.writeInt(formId);
    }

    public void receiveData(ByteBuf in, EntityPlayer player) throws IOException {
        int slot = in.readInt();
        int id = in.readInt();
        PlayerDBCInfo info = PlayerDataUtil.getDBCInfo(player);
        if (slot >= 0 && slot < info.formWheel.length) info.formWheel[slot] = id;
    }
}
