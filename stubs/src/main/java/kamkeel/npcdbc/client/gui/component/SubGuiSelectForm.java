// Stand-in for NPCDBC: SubGuiSelectForm, the form picker (draws nothing).
package kamkeel.npcdbc.client.gui.component;

import java.util.HashMap;
import java.util.Vector;

import noppes.npcs.client.gui.util.SubGuiInterface;
import noppes.npcs.constants.EnumScrollData;

public class SubGuiSelectForm extends SubGuiInterface {
    public int page;

    public void setData(Vector<String> list, HashMap<String, Integer> data, EnumScrollData type) {}
}
