// Stand-in for Minecraft 1.7.10: the screen size in GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int width;
    private final int height;
    private final int scale;

    /**
     * Ignores the GUI scale setting and rounds down where Minecraft rounds up.
     */
    public ScaledResolution(Minecraft mc, int width, int height) {
        int scale = 1;
        while (scale < 4 && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        this.width = width / scale;
        this.height = height / scale;
        this.scale = scale;
    }

    public int func_78326_a() { return width; }
    public int func_78328_b() { return height; }
    public int func_78325_e() { return scale; }
}
