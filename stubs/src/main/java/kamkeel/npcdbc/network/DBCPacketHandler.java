// Stand-in for NPCDBC: DBCPacketHandler; single player in one process: sendToServer writes the packet into a ByteBuf and the server player reads it.
package kamkeel.npcdbc.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;

public class DBCPacketHandler {
    public static DBCPacketHandler Instance = new DBCPacketHandler();

    public void sendToServer(AbstractPacket packet) {
        EntityPlayer local = Minecraft.func_71410_x().field_71439_g;
        EntityPlayer server = local == null ? null : MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(local.func_70005_c_());
        ByteBuf buf = Unpooled.buffer();
        try {
            packet.sendData(buf);
            packet.receiveData(buf, server);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
