package com.zendarel.dbcadditions.hair;

/**
 * Helper class to encode/decode hair colors for saving
 * Hair is divided into 56 groups
 * Each group needs 5 chars to store color (5-char encoding for RGB values)
 * Total length: 56 × 5 = 280 characters
 */
public class HairColorHelper {
    // 36 symbols: lowercase letters (a-z) followed by digits (0-9)
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Must equal the length of CHARS, since each char stands for one base-36 digit.
     */
    private static final int BASE = 36;
    
    public static final int GROUP_COUNT = 56;
    /**
     * 36^5 = 60,466,176 exceeds 2^24 = 16,777,216, so five digits hold any 24-bit RGB value.
     */
    public static final int CHARS_PER_GROUP = 5; // 5 chars per group for RGB encoding
    public static final int FULL_CODE_LENGTH = GROUP_COUNT * CHARS_PER_GROUP; // 280 characters
    
    /**
     * Get the hair color for a specific group (0-55)
     * @param hairColorString The full encoded hair color string (280 chars)
     * @param group The group index (0-55)
     * @return The color for this specific group, or 0 if invalid
     */
    public static int getHairColorForGroup(String hairColorString, int group) {
        // Fewer than five chars cannot hold even one group, so the result is black.
        if (hairColorString == null || hairColorString.length() < CHARS_PER_GROUP) {
            return 0;
        }
        
        // If string is short, use the same color for all groups
        if (hairColorString.length() < FULL_CODE_LENGTH) {
            return decodeHairColor(hairColorString.substring(0, CHARS_PER_GROUP));
        }
        
        // Extract the substring for this group
        int startIdx = group * CHARS_PER_GROUP;
        // A group index past the end of a full code falls back to group 0's colour.
        if (startIdx + CHARS_PER_GROUP > hairColorString.length()) {
            return decodeHairColor(hairColorString.substring(0, CHARS_PER_GROUP));
        }
        
        String colorStr = hairColorString.substring(startIdx, startIdx + CHARS_PER_GROUP);
        return decodeHairColor(colorStr);
    }
    
    /**
     * Set the hair color for a specific group
     * @param hairColorString The current full encoded hair color string
     * @param group The group index (0-55)
     * @param rgb The RGB color to set
     * @return Updated hair color string
     */
    public static String setHairColorForGroup(String hairColorString, int group, int rgb) {
        // Ensure we have full length
        String fullCode = ensureExtendedFormat(hairColorString);
        
        // An invalid group still returns the expanded string, so the caller always gets the full
        // layout.
        if (group < 0 || group >= GROUP_COUNT) {
            return fullCode;
        }
        
        int startIdx = group * CHARS_PER_GROUP;
        // Only this group's five chars change; the other 55 are kept as they were.
        String colorStr = encodeHairColor(rgb);
        
        // Replace the 5 chars for this group
        return fullCode.substring(0, startIdx) + colorStr + fullCode.substring(startIdx + CHARS_PER_GROUP);
    }
    
    /**
     * Encode an RGB color to 5-char string (supports full 8-bit per channel)
     * RGB range: 0x000000 to 0xFFFFFF
     */
    public static String encodeHairColor(int rgb) {
        // Wrap into 24-bit RGB range
        int value = Math.abs(rgb) % 16777216;
        StringBuilder sb = new StringBuilder();
        
        // Digits come out least significant first and are inserted at the front, so the most
        // significant digit leads. Zero pads with 'a', giving exactly five chars. Example: 37 =
        // 1×36 + 1 → "aaabb".
        for (int i = 0; i < CHARS_PER_GROUP; i++) {
            int remainder = value % BASE;
            sb.insert(0, CHARS.charAt(remainder));
            value /= BASE;
        }
        
        return sb.toString();
    }
    
    /**
     * Decode a 5-char string back to RGB color
     */
    public static int decodeHairColor(String colorStr) {
        if (colorStr == null || colorStr.length() < CHARS_PER_GROUP) {
            return 0x000000;
        }
        
        int value = 0;
        int multiplier = 1;
        
        // Reads right to left with a growing multiplier, the inverse of encodeHairColor. Example:
        // "aaabb" → 1 + 1×36 = 37. Chars outside the alphabet, uppercase included, count as 'a'
        // (0), and only the first five chars are read.
        for (int i = CHARS_PER_GROUP - 1; i >= 0; i--) {
            char c = colorStr.charAt(i);
            int index = CHARS.indexOf(c);
            if (index < 0) index = 0;
            value += index * multiplier;
            multiplier *= BASE;
        }
        
        // Five digits can reach 60,466,175, which fits in an int but exceeds 24 bits; the modulo
        // wraps it back into RGB range.
        return value % 16777216;
    }
    
    /**
     * Expand a short code to the 280-char format (all groups same color)
     */
    public static String ensureExtendedFormat(String hairColorString) {
        if (hairColorString == null || hairColorString.length() == 0) {
            return createDefaultColorCode();
        }
        
        // Strings of 280 chars or more are returned unchanged, including any trailing extra chars.
        if (hairColorString.length() >= FULL_CODE_LENGTH) {
            return hairColorString;
        }
        
        // Repeat the base 5-char code for all groups
        String baseColor = hairColorString.substring(0, Math.min(CHARS_PER_GROUP, hairColorString.length()));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < GROUP_COUNT; i++) {
            sb.append(baseColor);
        }
        return sb.toString();
    }
    
    /**
     * Create a shareable hair color string from RGB array
     * @param rgbValues Array of 56 RGB values (one per group)
     * @return Full hair color code
     */
    public static String createShareableHairColorCode(int[] rgbValues) {
        // A null or short array gives the all-black code rather than a partial one; elements past
        // index 55 are ignored.
        if (rgbValues == null || rgbValues.length < GROUP_COUNT) {
            return createDefaultColorCode();
        }
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < GROUP_COUNT; i++) {
            sb.append(encodeHairColor(rgbValues[i]));
        }
        return sb.toString();
    }
    
    /**
     * Parse a shareable hair color code into RGB values
     * @param code The full hair color code (280 chars, or shorter for a single color)
     * @return Array of RGB values for each group
     */
    public static int[] parseShareableHairColorCode(String code) {
        int[] rgbValues = new int[GROUP_COUNT];
        
        if (code == null || code.length() < CHARS_PER_GROUP) {
            return rgbValues;
        }
        
        // If short code, apply the single color to all groups
        if (code.length() < FULL_CODE_LENGTH) {
            int color = decodeHairColor(code.substring(0, CHARS_PER_GROUP));
            for (int i = 0; i < GROUP_COUNT; i++) {
                rgbValues[i] = color;
            }
            return rgbValues;
        }
        
        // Extract all groups
        for (int i = 0; i < GROUP_COUNT; i++) {
            int startIdx = i * CHARS_PER_GROUP;
            rgbValues[i] = decodeHairColor(code.substring(startIdx, startIdx + CHARS_PER_GROUP));
        }
        
        return rgbValues;
    }
    
    /**
     * Check if a color code is using independent per-group colors (280 chars) or linked (5 chars)
     */
    public static boolean hasIndependentColors(String hairColorString) {
        // Shorter codes count as linked. Groups are compared as text, so two spellings that decode
        // to the same colour still count as different.
        if (hairColorString == null || hairColorString.length() < FULL_CODE_LENGTH) {
            return false;
        }
        
        // Check if all groups are the same
        String baseColor = hairColorString.substring(0, CHARS_PER_GROUP);
        for (int i = 1; i < GROUP_COUNT; i++) {
            int startIdx = i * CHARS_PER_GROUP;
            String groupColor = hairColorString.substring(startIdx, startIdx + CHARS_PER_GROUP);
            if (!groupColor.equals(baseColor)) {
                return true; // Found different color for a group
            }
        }
        
        return false;
    }
    
    /**
     * Combine separate R, G, B values (0-255 range) into an RGB integer
     */
    public static int rgbToInt(int r, int g, int b) {
        // Each channel is masked to 8 bits, so 256 becomes 0 instead of spilling into the next
        // channel.
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
    
    /**
     * Extract R value from RGB int
     */
    public static int getRed(int rgb) {
        // Bits above 23 are discarded, so any alpha byte is ignored.
        return (rgb >> 16) & 0xFF;
    }
    
    /**
     * Extract G value from RGB int
     */
    public static int getGreen(int rgb) {
        return (rgb >> 8) & 0xFF;
    }
    
    /**
     * Extract B value from RGB int
     */
    public static int getBlue(int rgb) {
        return rgb & 0xFF;
    }
    
    /**
     * Create a comprehensive hair style + color code for Discord sharing
     * @param hairStyle The hair style code
     * @param hairColors The full 280-char hair color code
     * @return Formatted string for Discord sharing
     */
    public static String createDiscordShareString(String hairStyle, String hairColors) {
        StringBuilder sb = new StringBuilder();
        // Markdown bold plus a code fence that is closed after the breakdown; the opening and
        // closing fences must stay paired.
        sb.append("**DBC Additions Hair Code**\n");
        sb.append("```\n");
        sb.append("Hair Style: ").append(hairStyle).append("\n");
        sb.append("Hair Colors: ").append(hairColors).append("\n");
        sb.append("\n");
        
        // Parse and display RGB breakdown
        int[] rgbValues = parseShareableHairColorCode(hairColors);
        sb.append("Color Breakdown:\n");
        for (int i = 0; i < GROUP_COUNT; i++) {
            int r = getRed(rgbValues[i]);
            int g = getGreen(rgbValues[i]);
            int b = getBlue(rgbValues[i]);
            sb.append("  Group ").append(i).append(": ");
            sb.append("RGB(").append(r).append(",").append(g).append(",").append(b).append(") ");
            // Parsed values always lie within 0..0xFFFFFF, so this always prints six hex digits.
            sb.append("Hex: #").append(String.format("%06X", rgbValues[i])).append("\n");
        }
        sb.append("```");
        
        return sb.toString();
    }
    
    /**
     * Create a default color code (all groups black)
     */
    public static String createDefaultColorCode() {
        // Create a string of all 'a' chars (which decode to 0x000000 RGB)
        StringBuilder sb = new StringBuilder(FULL_CODE_LENGTH);
        for (int i = 0; i < GROUP_COUNT; i++) {
            // 'a' is digit zero, so every group decodes to 0x000000; 56 × 5 = 280 chars.
            sb.append("aaaaa");
        }
        return sb.toString();
    }
}
