// Stand-in for NPCDBC: GuiModelDBC, the NPC DBC model editor (draws nothing).
package kamkeel.npcdbc.client.gui;

import net.minecraft.client.gui.GuiButton;
import noppes.npcs.client.gui.util.GuiNPCInterface;

public class GuiModelDBC extends GuiNPCInterface {
    protected void actionPerformed(GuiButton button) {}
}
