// Stand-in for JRMCore: a GUI button (draws nothing).
package RalveNor.JRMCore;

import net.minecraft.client.gui.GuiButton;

public class JRMCoreGuiButtons00 extends GuiButton {
    public JRMCoreGuiButtons00(int id, int x, int y, int w, int h, String text, int color) {
        super(id, x, y, w, h, text);
    }
}
