// Stand-in for NPCDBC: GuiNPCManageForms, the form manager screen (draws nothing).
package kamkeel.npcdbc.client.gui.global.form;

import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;
import noppes.npcs.client.gui.util.GuiNPCInterface;

public class GuiNPCManageForms extends GuiNPCInterface {
    public Form form;
    public FormDisplay display;
    public DBCDisplay visualDisplay;

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}

    public void renderScreen() {}
}
