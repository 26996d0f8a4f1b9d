// Stand-in for NPCDBC: SubGuiFormDisplay, the form look editor (draws nothing).
package kamkeel.npcdbc.client.gui.global.form;

import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;
import net.minecraft.client.gui.GuiButton;
import noppes.npcs.client.gui.util.GuiScrollWindow;
import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiFormDisplay extends SubGuiInterface {
    public Form form;
    public FormDisplay display;
    private byte racePage;
    private GuiScrollWindow window = new GuiScrollWindow();
    private DBCDisplay visualDisplay;
    private final String[] arrRace = new String[0];

    public SubGuiFormDisplay(Form form) {
        this.form = form;
        this.display = form.display;
    }

    public String getClipboardContents() { return ""; }

    private void updateButtons() {}

    private void save() {}

    private int addHairOptions(int x, int y) { return y; }

    private int addBodyColors(int x, int y) { return y; }

    private void raceButtons(int y) {}

    @Override
    public void func_73866_w_() {}

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}

    @Override
    protected void func_146284_a(GuiButton button) {}
}
