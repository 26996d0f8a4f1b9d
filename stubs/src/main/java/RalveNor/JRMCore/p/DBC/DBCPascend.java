// Stand-in for JRMCore: DBC's ascend packet.
package RalveNor.JRMCore.p.DBC;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import io.netty.buffer.ByteBuf;

public class DBCPascend implements IMessage {
    private byte b;

    public DBCPascend() {}

    public DBCPascend(byte b) { this.b = b; }

    public void fromBytes(ByteBuf buf) { b = buf.readByte(); }

    public void toBytes(ByteBuf buf) { buf.writeByte(b); }
}
