// Stand-in for NPCDBC: SubGuiSetParents, the parent-form picker (draws nothing).
package kamkeel.npcdbc.client.gui.component;

import java.util.ArrayList;
import java.util.HashMap;

import kamkeel.npcdbc.data.form.Form;
import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiSetParents extends SubGuiInterface {
    private HashMap allForms = new HashMap();
    private ArrayList races = new ArrayList();
    private int selectedRace;
    private Form form;

    public SubGuiSetParents(Form form) { this.form = form; }

    @Override
    public void func_73866_w_() {}
}
