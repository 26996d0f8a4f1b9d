// Stand-in for Minecraft 1.7.10: a texture filled from code; it keeps its pixels, no GL texture exists.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
    private final int[] data;

    public DynamicTexture(int width, int height) { this.data = new int[width * height]; }

    public int[] func_110565_c() { return data; }
    public void func_110564_a() {}
    public int func_110552_b() { return 0; }
}
