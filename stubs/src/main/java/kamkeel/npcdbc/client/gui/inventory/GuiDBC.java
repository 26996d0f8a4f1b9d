// Stand-in for NPCDBC: GuiDBC, the DBC settings tab of the inventory (draws nothing).
package kamkeel.npcdbc.client.gui.inventory;

import net.minecraft.client.gui.GuiButton;
import noppes.npcs.client.gui.util.GuiNPCInterface;

public class GuiDBC extends GuiNPCInterface {
    @Override
    public void func_73866_w_() {}

    @Override
    protected void func_146284_a(GuiButton button) {}
}
