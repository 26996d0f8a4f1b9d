// Stand-in for Minecraft 1.7.10: a client screen; drawing does nothing, buttons are kept.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List field_146292_n = new ArrayList();
    protected FontRenderer field_146289_q;

    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        this.field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() {}
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {}
    protected void func_73869_a(char c, int key) {}
    protected void func_73864_a(int mouseX, int mouseY, int button) {}
    protected void func_146284_a(GuiButton button) {}
    protected void func_146286_b(int mouseX, int mouseY, int state) {}
    protected void func_146273_a(int mouseX, int mouseY, int button, long timeSinceLastClick) {}
    /**
     * Polls no mouse or keyboard, unlike Minecraft, so the input handlers run only when called
     * directly.
     */
    public void func_146274_d() {}
    public void func_146276_q_() {}
    public void func_73876_c() {}
    public void func_146281_b() {}
    public boolean func_73868_f() { return true; }
}
