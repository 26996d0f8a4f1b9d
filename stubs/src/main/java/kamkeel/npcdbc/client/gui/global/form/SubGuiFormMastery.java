// Stand-in for NPCDBC: SubGuiFormMastery, the form mastery editor (draws nothing).
package kamkeel.npcdbc.client.gui.global.form;

import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiFormMastery extends SubGuiInterface {
    @Override
    public void func_73866_w_() {}
}
