package com.zendarel.dbcadditions.hair;

/**
 * Utility class for mixing hair group colors.
 */
public final class HairColorMixer {
    
    private HairColorMixer() {
        // Prevent instantiation
    }
    
    /**
     * Mix two RGB colors by weight.
     * @param color1 First color
     * @param color2 Second color
     * @param weightPercent Weight of the first color in percent (clamped to 0-100)
     * @return Weighted mix of the two colors
     */
    public static int mixRgb(int color1, int color2, int weightPercent) {
        // The weight is color1's share: 100 gives color1 and 0 gives color2. Example: reds 200 and
        // 100 at weight 25 → (200×25 + 100×75)/100 = 125. Integer division truncates.
        int safeWeight = Math.max(0, Math.min(100, weightPercent));
        int otherWeight = 100 - safeWeight;
        int r = ((HairColorHelper.getRed(color1) * safeWeight) + (HairColorHelper.getRed(color2) * otherWeight)) / 100;
        int g = ((HairColorHelper.getGreen(color1) * safeWeight) + (HairColorHelper.getGreen(color2) * otherWeight)) / 100;
        int b = ((HairColorHelper.getBlue(color1) * safeWeight) + (HairColorHelper.getBlue(color2) * otherWeight)) / 100;
        return HairColorHelper.rgbToInt(r, g, b);
    }
}
