// Stand-in for JRMCore: the HUD bars (draw nothing); the energy getters read the client values.
package RalveNor.JRMCore;

public class JRMCoreGuiBars {
    public void showSE(int x, int y, int a, int b) {}

    public void renderFace() {}

    public void renderRageBar() {}

    public static void kiBarHelper() {}

    public static void renderKiBar() {}

    public void renderEnChrgBar() {}

    public void rendern() {}

    public void rendera() {}

    public void drawHUD() {}

    public void drawHUD2() {}

    public void renderCG() {}

    public void renderTrainGui() {}

    public int getClientEnergy() { return JRMCoreH.curEnergy; }

    public int getClientMaxEnergy() { return JRMCoreH.maxEnergy; }
}
