package com.zendarel.dbcadditions.hair;

/**
 * Converts between RGB color values and 5-character color codes
 * for 56 hair color groups.
 */
public class HairColorCodec {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * 36^5 = 60,466,176, so five digits cover every 24-bit value up to 16,777,215.
     */
    private static final int BASE = 36;

    /**
     * Encode a complete hair color data set to JRMCore code format.
     */
    public static String encode(HairColorData data) {
        if (data == null) return encodeEmpty();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HairColorData.HAIR_GROUP_COUNT; i++) {
            int color = data.getGroupColor(i);
            sb.append(encodeColor(color));
        }
        return sb.toString();
    }

    /**
     * Decode a JRMCore code format to hair color data.
     */
    public static HairColorData decode(String encoded) {
        HairColorData data = new HairColorData();

        // Codes of at least 280 characters (56 × 5) give one colour per group, and anything past
        // 280 is ignored. Shorter codes of 5 or more apply their first five characters to every
        // group. Anything shorter gives default data.
        if (encoded == null || encoded.length() < 5) {
            return data;
        }

        // Try to decode as multi-group format
        if (encoded.length() >= HairColorHelper.FULL_CODE_LENGTH) {
            // This might be a multi-group code
            for (int i = 0; i < HairColorData.HAIR_GROUP_COUNT; i++) {
                int start = i * 5;
                int end = start + 5;
                if (end <= encoded.length()) {
                    String colorStr = encoded.substring(start, end);
                    int color = decodeColor(colorStr);
                    data.setGroupColor(i, color);
                }
            }
        } else if (encoded.length() >= 5) {
            // Fallback: single group code
            int color = decodeColor(encoded.substring(0, 5));
            data.setAllColors(color);
        }

        return data;
    }

    /**
     * Encode an RGB color to a 5-character JRMCore code.
     */
    private static String encodeColor(int color) {
        StringBuilder sb = new StringBuilder();
        // Negative colours use their absolute value, reduced to 24 bits. Digits are written most
        // significant first: 37 = 1 × 36 + 1 gives "aaabb".
        int value = Math.abs(color) % 16777216;

        for (int i = 0; i < 5; i++) {
            int remainder = value % BASE;
            sb.insert(0, CHARS.charAt(remainder));
            value /= BASE;
        }

        return sb.toString();
    }

    /**
     * Decode a 5-character JRMCore code to a 24-bit RGB color.
     */
    public static int decodeColor(String colorStr) {
        // Characters outside CHARS, including upper case, count as digit 0, and too-short input
        // gives 0. "aaabb" decodes to 37.
        if (colorStr == null || colorStr.length() < 5) return 0;

        int value = 0;
        int multiplier = 1;

        for (int i = 4; i >= 0; i--) {
            char c = colorStr.charAt(i);
            int digit = CHARS.indexOf(c);
            if (digit < 0) digit = 0;

            value += digit * multiplier;
            multiplier *= BASE;
        }

        return value % (256 * 256 * 256);
    }

    /**
     * Encode an empty/default color set.
     */
    public static String encodeEmpty() {
        // Default: all colors are 0 (black)
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HairColorData.HAIR_GROUP_COUNT; i++) {
            sb.append("aaaaa"); // 0 encoded
        }
        return sb.toString();
    }

    /**
     * Validate if a string is a valid JRMCore hair color code.
     */
    public static boolean isValidHairColorCode(String code) {
        // Checks only length and characters, not that the length is a multiple of 5 or reaches
        // 280.
        if (code == null || code.length() < 5) return false;

        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (CHARS.indexOf(c) < 0) return false;
        }

        return true;
    }

    /**
     * Convert a single JRMCore color code (5 chars) to RGB int.
     */
    public static int convertFromJRMCoreColor(String jrmcColorStr) {
        if (jrmcColorStr == null || jrmcColorStr.length() < 5) return 0;
        return decodeColor(jrmcColorStr);
    }

    /**
     * Convert RGB int to JRMCore color code (5 chars).
     */
    public static String convertToJRMCoreColor(int color) {
        return encodeColor(color);
    }

    /**
     * Create a shareable string representation.
     */
    public static String createShareableString(String hairCode, HairColorData colors) {
        StringBuilder sb = new StringBuilder();
        sb.append("Hair Code: ").append(hairCode).append("\n");
        sb.append("Color Code: ").append(encode(colors)).append("\n");
        sb.append("Colors per group:\n");

        for (int i = 0; i < HairColorData.HAIR_GROUP_COUNT; i++) {
            int color = colors.getGroupColor(i);
            int[] rgb = colorToRgb(color);
            sb.append("  Group ").append(i).append(": ");
            sb.append("RGB(").append(rgb[0]).append(",").append(rgb[1]).append(",").append(rgb[2]).append(") ");
            sb.append("Hex: #").append(String.format("%06X", color)).append("\n");
        }

        return sb.toString();
    }

    /**
     * Convert RGB components (0-255) to 32-bit color int.
     */
    public static int rgbToColor(int r, int g, int b) {
        // Each component is masked to 8 bits, so 256 becomes 0. rgbToColor(18, 52, 86) is
        // 0x123456.
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * Convert 32-bit color int to RGB components (0-255).
     * Returns int[3] = {r, g, b}
     */
    public static int[] colorToRgb(int color) {
        // 0x123456 gives {18, 52, 86}; bits above 24 are ignored.
        return new int[]{
            (color >> 16) & 0xFF,  // R
            (color >> 8) & 0xFF,   // G
            color & 0xFF           // B
        };
    }
}
