// Stand-in for Minecraft 1.7.10: lighting helpers (they do nothing here).
package net.minecraft.client.renderer;

public class RenderHelper {
    public static void func_74519_b() {}
    public static void func_74518_a() {}
}
