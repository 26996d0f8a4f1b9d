// Stand-in for JRMCore: a small GUI button (draws nothing).
package RalveNor.JRMCore;

import net.minecraft.client.gui.GuiButton;

public class JRMCoreGuiButtonsA3 extends GuiButton {
    public JRMCoreGuiButtonsA3(int id, int x, int y, int w, int type, boolean enabled) {
        super(id, x, y, w, w, "");
        this.field_146124_l = enabled;
    }

    public JRMCoreGuiButtonsA3(int id, int x, int y, int w, int type) {
        this(id, x, y, w, type, true);
    }
}
