// Stand-in for NPCDBC: SubGuiFormGeneral, the general form settings editor (draws nothing).
package kamkeel.npcdbc.client.gui.global.form;

import kamkeel.npcdbc.data.form.Form;
import net.minecraft.client.gui.GuiButton;
import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiFormGeneral extends SubGuiInterface {
    public Form form;

    public SubGuiFormGeneral(Form form) { this.form = form; }

    /**
     * Builds no controls in this stub, unlike the real form editor.
     */
    @Override
    public void func_73866_w_() {}

    public int getRaceButton(int index) { return index - 1; }

    public int getRaceIndex(int race) { return race + 1; }

    public void buttonEvent(GuiButton button) {}
}
