// Stand-in for JRMCore: the client packet handler (plain bodies).
package RalveNor.JRMCore;

import io.netty.buffer.ByteBuf;
import net.minecraft.entity.player.EntityPlayer;

public class JRMCorePacHanC {
    public void handleStats3(String stats, String skills, String extra1, String extra2, EntityPlayer player) {}

    public void handleData(int id, String data, EntityPlayer player) {}

    public void handleTri(ByteBuf buffer) {}

    public static int nQp65G(int value) { return value; }
}
