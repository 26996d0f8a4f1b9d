package com.zendarel.dbcadditions.hair;

import org.lwjgl.opengl.GL11;

/**
 * Hair rendering that applies different colors to 56 groups
 * by setting the GL color for each group from the decoded color code
 */
public class HairRenderInjector {
    private static final int GROUP_COUNT = 56;
    /**
     * All state is static, so only one hair render can be in progress at a time; overlapping
     * renders overwrite each other's colours.
     */
    private static final int[] groupColors = new int[GROUP_COUNT];
    private static String currentColorCode = "";
    private static int currentGroup = 0;
    private static boolean isRendering = false;
    
    /**
     * Initialize hair rendering with extended color code
     */
    public static void beginHairRender(String colorCode) {
        // A null code is treated as empty, which gives black in every group.
        currentColorCode = colorCode != null ? colorCode : "";
        currentGroup = 0;
        isRendering = true;
        
        // The length rules match HairColorHelper: 280 or more means per group, 5 to 279 means
        // linked, and shorter means black.
        if (currentColorCode.length() >= HairColorHelper.FULL_CODE_LENGTH) {
            // Extract colors for each group
            for (int i = 0; i < GROUP_COUNT; i++) {
                String colorStr = currentColorCode.substring(i * 5, i * 5 + 5);
                groupColors[i] = decodeColor(colorStr);
            }
        } else if (currentColorCode.length() >= 5) {
            // Short code: all groups same color
            int color = decodeColor(currentColorCode.substring(0, 5));
            for (int i = 0; i < GROUP_COUNT; i++) {
                groupColors[i] = color;
            }
        } else {
            // Default black
            for (int i = 0; i < GROUP_COUNT; i++) {
                groupColors[i] = 0x000000;
            }
        }
    }
    
    /**
     * Apply color for the next hair group
     */
    public static void applyColorForNextGroup() {
        // Calls past 56 per render, or outside begin/end, leave the GL colour unchanged.
        if (!isRendering || currentGroup >= GROUP_COUNT) {
            return;
        }
        
        int color = groupColors[currentGroup];
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        
        // glColor3f takes 0–1 floats; for example a channel of 255 gives 1.0 and 128 gives about
        // 0.502.
        GL11.glColor3f(r, g, b);
        // Callers must call this exactly once per group, in group order, for colours to line up.
        currentGroup++;
    }
    
    /**
     * Apply color for a specific group
     */
    public static void applyColorForGroup(int groupIndex) {
        // isRendering is not checked; this uses whatever colours the last beginHairRender decoded.
        if (groupIndex < 0 || groupIndex >= GROUP_COUNT) {
            return;
        }
        
        int color = groupColors[groupIndex];
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        
        GL11.glColor3f(r, g, b);
    }
    
    /**
     * Clean up after hair rendering
     */
    public static void endHairRender() {
        // groupColors is not cleared, so getColorForGroup still returns the last render's colours.
        isRendering = false;
        currentGroup = 0;
        // Clearing the code makes hasIndependentColors return false once the render has ended.
        currentColorCode = "";
    }
    
    /**
     * Check if hair colors are independent (not all the same)
     */
    public static boolean hasIndependentColors() {
        if (currentColorCode == null || currentColorCode.length() < HairColorHelper.FULL_CODE_LENGTH) {
            return false;
        }
        
        String baseColor = currentColorCode.substring(0, 5);
        for (int i = 1; i < GROUP_COUNT; i++) {
            String groupColor = currentColorCode.substring(i * 5, i * 5 + 5);
            if (!groupColor.equals(baseColor)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Decode 5-char hair color string to RGB integer
     */
    private static int decodeColor(String colorStr) {
        if (colorStr == null || colorStr.length() < 5) {
            return 0x000000;
        }
        
        // A copy of HairColorHelper's alphabet and base; both must change together or saved codes
        // decode differently here.
        final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
        final int BASE = 36;
        
        int value = 0;
        int multiplier = 1;
        
        // Decode from rightmost to leftmost
        for (int i = 4; i >= 0; i--) {
            char c = colorStr.charAt(i);
            int index = CHARS.indexOf(c);
            if (index < 0) index = 0;
            value += index * multiplier;
            multiplier *= BASE;
        }
        
        // Wraps to 24 bits exactly as HairColorHelper.decodeHairColor does.
        return value % 16777216;
    }
    
    /**
     * Get the decoded color for a group
     */
    public static int getColorForGroup(int group) {
        if (group < 0 || group >= GROUP_COUNT) {
            return 0x000000;
        }
        return groupColors[group];
    }
    
    /**
     * Check if currently rendering hair
     */
    public static boolean isRendering() {
        return isRendering;
    }
}
