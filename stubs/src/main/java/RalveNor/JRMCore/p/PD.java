// Stand-in for JRMCore: the packet dispatcher (JRMCore's own packets are not delivered here).
package RalveNor.JRMCore.p;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import net.minecraft.entity.player.EntityPlayerMP;

public class PD {
    public static void sendTo(IMessage message, EntityPlayerMP player) {}

    public static void sendToServer(IMessage message) {}
}
