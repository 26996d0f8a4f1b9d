// Stand-in for NPCDBC: GuiNPCManageAuras, the aura manager screen (draws nothing).
package kamkeel.npcdbc.client.gui.global.auras;

import noppes.npcs.client.gui.util.GuiNPCInterface;

public class GuiNPCManageAuras extends GuiNPCInterface implements IAuraManagerGui {
    public void save() {}
}
