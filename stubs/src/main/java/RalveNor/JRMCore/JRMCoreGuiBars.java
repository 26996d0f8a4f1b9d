// Stand-in for JRMCore: the HUD bars (draw nothing); the energy getters read the client values.
package RalveNor.JRMCore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

public class JRMCoreGuiBars {
    public void showSE(int x, int y, int a, int b) {}

    public void renderFace() {}

    public void renderRageBar() {
        byte charge = JRMCoreH.TransSaiCurRg;
    }

    public static void kiBarHelper() {
        Minecraft mc = Minecraft.func_71410_x();
        // bpc gives 0 in this stub, so the label always reads "BP 0", unlike JRMCore, which works
        // out battle power.
        mc.field_71466_p.func_78276_b("BP " + JRMCoreH.numSep(JRMCoreH.bpc(mc.field_71439_g)), 0, 0, 0xFFFFFF);
    }

    public static void renderKiBar() {
        String ki = JRMCoreH.numSep(JRMCoreH.curEnergy) + " / " + JRMCoreH.numSep(JRMCoreH.maxEnergy);
        Minecraft.func_71410_x().field_71466_p.func_78276_b(ki, 0, 0, 0xFFFFFF);
    }

    public void renderEnChrgBar() {
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        JRMCoreGuiScreen.drawStringWithBorder(font, JRMCoreH.chrgPrc + "%", 0, 0, 0xFFFFFF);
        JRMCoreGuiScreen.drawStringWithBorder(font, "0 (DMG)", 0, 10, 0xFFFFFF);
        JRMCoreGuiScreen.drawStringWithBorder(font, "0 (KI)", 0, 20, 0xFFFFFF);
    }

    public void rendern() {}

    public void rendera() {}

    public void drawHUD() {}

    public void drawHUD2() {}

    public void renderCG() {}

    public void renderTrainGui() {}

    public int getClientEnergy() { return JRMCoreH.curEnergy; }

    public int getClientMaxEnergy() { return JRMCoreH.maxEnergy; }
}
