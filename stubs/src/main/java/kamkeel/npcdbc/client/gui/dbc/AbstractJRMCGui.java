// Stand-in for NPCDBC: AbstractJRMCGui, a DBC-style screen with named labels (draws nothing).
package kamkeel.npcdbc.client.gui.dbc;

import java.util.HashMap;

import net.minecraft.client.gui.GuiScreen;

public abstract class AbstractJRMCGui extends GuiScreen {
    private HashMap dynamicLabels = new HashMap();
}
