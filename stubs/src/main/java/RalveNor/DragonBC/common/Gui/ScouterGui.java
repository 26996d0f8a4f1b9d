// Stand-in for DBC: the scouter overlay (draws nothing).
package RalveNor.DragonBC.common.Gui;

import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.client.gui.Gui;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class ScouterGui extends Gui {
    public void ScouterFunc3() {
        long bp = JRMCoreH.bpc((Entity) null);
        bp = Long.parseLong("" + bp);
        String text = JRMCoreH.numSepShort(bp);
    }

    public void ScouterFunc3MP() {
        long bp = JRMCoreH.gkap(JRMCoreH.bpc((EntityPlayer) null, "", (byte) 0), "");
        String text = JRMCoreH.numSepShort(bp);
    }
}
