// Stand-in for JRMCore: the four-int packet.
package RalveNor.JRMCore.p;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import io.netty.buffer.ByteBuf;

public class JRMCorePQuad implements IMessage {
    private int a, b, c, d;

    public JRMCorePQuad() {}

    public JRMCorePQuad(int a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public void fromBytes(ByteBuf buf) {
        a = buf.readInt();
        b = buf.readInt();
        c = buf.readInt();
        d = buf.readInt();
    }

    public void toBytes(ByteBuf buf) {
        buf.writeInt(a);
        buf.writeInt(b);
        buf.writeInt(c);
        buf.writeInt(d);
    }
}
