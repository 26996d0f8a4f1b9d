// Stand-in for DBC: the dragon's wish screen (draws nothing; its own wish buttons are not built here).
package RalveNor.DragonBC.common.Gui;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class DBCWishGui extends GuiScreen {
    public void func_73866_w_() {}

    protected void func_146284_a(GuiButton button) {}
}
