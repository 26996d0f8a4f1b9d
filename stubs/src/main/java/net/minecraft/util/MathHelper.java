// Stand-in for Minecraft 1.7.10: math helpers.
package net.minecraft.util;

public class MathHelper {
    /**
     * Exact here; Minecraft reads sine and cosine from a lookup table, so its results differ
     * slightly.
     */
    public static float func_76126_a(float v) { return (float) Math.sin(v); }
    public static float func_76134_b(float v) { return (float) Math.cos(v); }
}
