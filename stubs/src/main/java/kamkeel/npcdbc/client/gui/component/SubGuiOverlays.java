// Stand-in for NPCDBC: SubGuiOverlays, the form overlay editor (draws nothing).
package kamkeel.npcdbc.client.gui.component;

import kamkeel.npcdbc.data.form.Form;
import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiOverlays extends SubGuiInterface {
    public Form form;

    public SubGuiOverlays(Form form) { this.form = form; }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}
}
