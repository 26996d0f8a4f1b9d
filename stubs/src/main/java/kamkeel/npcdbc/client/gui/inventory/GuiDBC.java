// Stand-in for NPCDBC: GuiDBC, the DBC settings tab of the inventory (draws nothing).
package kamkeel.npcdbc.client.gui.inventory;

import kamkeel.npcdbc.config.ConfigDBCClient;
import net.minecraft.client.gui.GuiButton;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.client.gui.util.GuiNpcButton;

public class GuiDBC extends GuiNPCInterface {
    @Override
    public void func_73866_w_() {
        field_146292_n.add(new GuiNpcButton(4, 0, 0, 50, 20, new String[] {"gui.no", "gui.yes"}, 0));
        field_146292_n.add(new GuiNpcButton(5, 0, 22, 50, 20, new String[] {"DBC", "Revamped"}, ConfigDBCClient.RevampAura ? 1 : 0));
    }

    /**
     * Ignores every click in this stub; the real tab acts on its buttons.
     */
    @Override
    protected void func_146284_a(GuiButton button) {}
}
