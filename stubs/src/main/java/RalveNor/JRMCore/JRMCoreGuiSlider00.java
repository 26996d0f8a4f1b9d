// Stand-in for JRMCore: a GUI slider (draws nothing).
package RalveNor.JRMCore;

import net.minecraft.client.gui.GuiButton;

public class JRMCoreGuiSlider00 extends GuiButton {
    public JRMCoreGuiSlider00(int id, int x, int y, String text, float value, float max) {
        // value and max are dropped, so the slider keeps no position, unlike JRMCore's slider.
        super(id, x, y, 150, 20, text);
    }
}
