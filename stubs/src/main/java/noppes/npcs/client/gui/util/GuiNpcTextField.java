// Stand-in for CustomNPCs: GuiNpcTextField, a text box with number limits.
package noppes.npcs.client.gui.util;

import net.minecraft.client.gui.GuiTextField;

public class GuiNpcTextField extends GuiTextField {
    public int id;
    public boolean integersOnly, floatsOnly, doublesOnly;
    public float min, max, def;

    public GuiNpcTextField(int id, int x, int y, int width, int height, String text) {
        super(null, x, y, width, height);
        this.id = id;
        func_146180_a(text);
    }

    public void setMinMaxDefaultFloat(float min, float max, float def) {
        floatsOnly = true;
        this.min = min;
        this.max = max;
        this.def = def;
    }
}
