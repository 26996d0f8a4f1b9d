// Stand-in for Minecraft 1.7.10: OpenGL helpers (they do nothing here).
package net.minecraft.client.renderer;

public class OpenGlHelper {
    public static int field_77478_a = 33984;

    public static void func_77473_a(int texture) {}
}
