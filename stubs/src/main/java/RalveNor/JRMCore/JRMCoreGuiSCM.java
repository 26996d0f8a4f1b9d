// Stand-in for JRMCore: the attribute upgrade screen (draws nothing).
package RalveNor.JRMCore;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class JRMCoreGuiSCM extends GuiScreen {
    public void func_73866_w_() {}

    public void func_73863_a(int x, int y, float partialTicks) {
        long tp = JRMCoreH.curTP;
        field_146289_q.func_78276_b(JRMCoreH.numSep(tp) + JRMCoreH.numSep(tp, ',') + JRMCoreH.numSepShort(tp) + JRMCoreH.numSepShort2(tp), x, y, 0);
    }

    protected void func_146284_a(GuiButton button) {
        // Upg is empty here, so pressing a button upgrades nothing, unlike JRMCore.
        JRMCoreH.Upg((byte) button.field_146127_k);
    }
}
