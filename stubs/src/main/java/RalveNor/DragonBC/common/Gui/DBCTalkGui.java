// Stand-in for DBC: the master talk screen (draws nothing).
package RalveNor.DragonBC.common.Gui;

import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class DBCTalkGui extends GuiScreen {
    public void func_73866_w_() {}

    public void func_73863_a(int x, int y, float partialTicks) {
        String desc = "dbc.talkgui.giveweightsdesc";
        long tp = JRMCoreH.curTP;
        field_146289_q.func_78276_b(JRMCoreH.numSep(tp) + JRMCoreH.numSep(tp, ',') + JRMCoreH.numSepShort(tp) + JRMCoreH.numSepShort2(tp), x, y, 0);
    }

    protected void func_146284_a(GuiButton button) {
        float weight = 5000.0F;
        weight = 5000.0F;
    }
}
