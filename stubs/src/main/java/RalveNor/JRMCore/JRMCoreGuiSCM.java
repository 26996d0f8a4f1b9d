// Stand-in for JRMCore: the attribute upgrade screen (draws nothing).
package RalveNor.JRMCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class JRMCoreGuiSCM extends GuiScreen {
    protected List buttonList = new ArrayList();
    public int width;
    public int height;

    public void func_73866_w_() {}

    public void func_73863_a(int x, int y, float partialTicks) {}

    protected void func_146284_a(GuiButton button) {}

    protected void func_73875_a(GuiButton button) {}
}
