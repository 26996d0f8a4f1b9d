// Stand-in for NPCDBC: StatSheetGui, the DBC stat sheet (draws nothing).
package kamkeel.npcdbc.client.gui.dbc;

import net.minecraft.client.gui.GuiButton;

public class StatSheetGui extends AbstractJRMCGui {
    private int upgradeCounter;

    @Override
    public void func_73866_w_() {}

    @Override
    public void func_73876_c() {}

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}

    @Override
    protected void func_146284_a(GuiButton button) {}
}
