// Stand-in for Minecraft 1.7.10: the base of screens and overlays; drawing does nothing.
package net.minecraft.client.gui;

public class Gui {
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {}
    public void func_73732_a(FontRenderer font, String text, int x, int y, int color) {}
    protected void func_73733_a(int left, int top, int right, int bottom, int startColor, int endColor) {}
    public void func_73729_b(int x, int y, int u, int v, int width, int height) {}
}
