// Stand-in for JRMCore: DBC's server packet handler (plain bodies).
package RalveNor.JRMCore.p.DBC;

import RalveNor.JRMCore.JRMCoreH;
import net.minecraft.entity.player.EntityPlayer;

public class DBCPacketHandlerServer {
    public void handleDBCenergy(byte slot, byte chargePercent, EntityPlayer player) {}

    public void handleDBCwish(int wish, String data, EntityPlayer player) {
        JRMCoreH.addItemWeightStats(player != null ? player.func_70694_bm() : null, data);
    }
}
