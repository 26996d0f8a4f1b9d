// Stand-in for DBC: the gravity device screen (draws nothing).
package RalveNor.DragonBC.common.Gui;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

public class DBCGuiArtGravDev extends GuiScreen {
    protected void func_146284_a(GuiButton button) {
        float gravity = 1000.0F;
        gravity = 1000.0F;
    }

    public void name(FontRenderer font, int x, int y) {
        new GuiTextField(font, x, y, 40, 20).func_146203_f(4);
    }
}
