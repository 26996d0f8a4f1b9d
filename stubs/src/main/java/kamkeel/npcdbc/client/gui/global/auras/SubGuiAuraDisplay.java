// Stand-in for NPCDBC: SubGuiAuraDisplay, the aura look editor (draws nothing).
package kamkeel.npcdbc.client.gui.global.auras;

import kamkeel.npcdbc.data.aura.AuraDisplay;
import net.minecraft.client.gui.GuiButton;
import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.SubGuiInterface;

public class SubGuiAuraDisplay extends SubGuiInterface {
    private int revampedAura;
    public AuraDisplay display;
    private final IAuraManagerGui parent;

    public SubGuiAuraDisplay(IAuraManagerGui parent, AuraDisplay display) {
        this.parent = parent;
        this.display = display;
    }

    @Override
    public void func_73866_w_() {
        field_146292_n.add(new GuiNpcButton(670, 0, 0, 50, 20, new String[] {"display.dbcAura", "display.revampAura"}, revampedAura));
    }

    public void buttonEvent(GuiButton button) {}

    @Override
    public void close() {}

    @Override
    public void func_146281_b() {}
}
