// Stand-in for NPCDBC: SubGuiFormAdvanced, the advanced form settings editor (draws nothing).
package kamkeel.npcdbc.client.gui.global.form;

import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiFormAdvanced extends SubGuiInterface {
    @Override
    public void func_73866_w_() {}
}
