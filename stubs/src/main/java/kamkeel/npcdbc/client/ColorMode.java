// Stand-in for NPCDBC: ColorMode, sets the GL colour of model parts (does nothing).
package kamkeel.npcdbc.client;

public class ColorMode {
    public static void applyModelColor(int color, float alpha, boolean isHurt) {}
}
