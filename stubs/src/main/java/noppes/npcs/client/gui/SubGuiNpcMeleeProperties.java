// Stand-in for CustomNPCs: SubGuiNpcMeleeProperties, the melee stats editor (draws nothing).
package noppes.npcs.client.gui;

import noppes.npcs.DataStats;
import noppes.npcs.client.gui.util.GuiNpcTextField;
import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiNpcMeleeProperties extends SubGuiInterface {
    private DataStats stats;

    public SubGuiNpcMeleeProperties(DataStats stats) { this.stats = stats; }

    @Override
    public void func_73866_w_() {}

    /**
     * Empty here; CustomNPCs copies the edited field's value into the stats.
     */
    public void unFocused(GuiNpcTextField field) {}
}
