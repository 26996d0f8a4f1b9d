// Stand-in for NPCDBC: DBCRequestOutline, the packet asking the server for an outline (one process: nothing to send back).
package kamkeel.npcdbc.network.packets.player.outline;

import java.io.IOException;

import io.netty.buffer.ByteBuf;
import kamkeel.npcdbc.network.AbstractPacket;
import net.minecraft.entity.player.EntityPlayer;

public class DBCRequestOutline extends AbstractPacket {
    public int outlineID;

    public DBCRequestOutline() {}

    public DBCRequestOutline(int outlineID) { this.outlineID = outlineID; }

    public void sendData(ByteBuf out) throws IOException { out.writeInt(outlineID); }

    public void receiveData(ByteBuf in, EntityPlayer player) throws IOException { outlineID = in.readInt(); }
}
