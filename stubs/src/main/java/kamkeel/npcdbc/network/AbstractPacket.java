// Stand-in for NPCDBC: AbstractPacket, a packet written to and read from a ByteBuf.
package kamkeel.npcdbc.network;

import java.io.IOException;

import io.netty.buffer.ByteBuf;
import net.minecraft.entity.player.EntityPlayer;

public abstract class AbstractPacket {
    public abstract void sendData(ByteBuf out) throws IOException;

    public abstract void receiveData(ByteBuf in, EntityPlayer player) throws IOException;
}
