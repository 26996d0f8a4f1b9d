// Stand-in for JRMCore: DBC's server packet handler (plain bodies).
package RalveNor.JRMCore.p.DBC;

import net.minecraft.entity.player.EntityPlayer;

public class DBCPacketHandlerServer {
    public void handleDBCenergy(byte slot, byte chargePercent, EntityPlayer player) {}

    public void handleDBCwish(int wish, String data, EntityPlayer player) {}
}
