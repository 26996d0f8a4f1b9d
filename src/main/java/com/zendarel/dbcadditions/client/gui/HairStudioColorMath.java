package com.zendarel.dbcadditions.client.gui;

import java.awt.Color;

/**
 * Maps picker coordinates to RGB and back: x is hue, y is one minus saturation, and the third
 * value is brightness.
 */
public final class HairStudioColorMath {
    private HairStudioColorMath() {}

    public static int colorAt(float x, float y, float brightness) {
        // Masks off the alpha byte Color.HSBtoRGB sets, leaving 24-bit RGB.
        return Color.HSBtoRGB(unit(x), 1.0F - unit(y), unit(brightness)) & 0xFFFFFF;
    }

    public static float[] coordinates(int rgb) {
        float[] hsb = Color.RGBtoHSB(rgb >>> 16 & 255, rgb >>> 8 & 255, rgb & 255, null);
        // The vertical coordinate is one minus saturation.
        return new float[] {hsb[0], 1.0F - hsb[1], hsb[2]};
    }

    /**
     * NaN and infinities become 0; any other value is clamped into [0, 1].
     */
    private static float unit(float value) {
        return Float.isNaN(value) || Float.isInfinite(value) ? 0.0F : Math.max(0.0F, Math.min(1.0F, value));
    }
}
