// Stand-in for NPCDBC: GuiFormDirectory, the list of forms with a preview (draws nothing).
package kamkeel.npcdbc.client.gui.global.form;

import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;
import kamkeel.npcdbc.data.npc.DBCDisplay;
import noppes.npcs.client.gui.util.GuiNPCInterface;

public class GuiFormDirectory extends GuiNPCInterface {
    public Form form;
    public FormDisplay display;
    public DBCDisplay visualDisplay;

    public void drawItemDetails(int x, int y, int width) {}

    public void drawItemPreview() {}
}
