// Stand-in for DBC: the gravity device screen (draws nothing).
package RalveNor.DragonBC.common.Gui;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class DBCGuiArtGravDev extends GuiScreen {
    protected void func_146284_a(GuiButton button) {}

    public void name(FontRenderer font, int x, int y) {}
}
