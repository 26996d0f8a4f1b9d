// Stand-in for Minecraft 1.7.10: draws text (nothing here); widths are 6 pixels a character.
package net.minecraft.client.gui;

public class FontRenderer {
    public int field_78288_b = 9;

    /**
     * Counts formatting codes too, at 6 each; Minecraft measures each glyph and skips formatting
     * codes.
     */
    public int func_78256_a(String text) { return text == null ? 0 : text.length() * 6; }
    public int func_78276_b(String text, int x, int y, int color) { return x + func_78256_a(text); }
    public int func_78261_a(String text, int x, int y, int color) { return x + func_78256_a(text); }

    public String func_78269_a(String text, int width) {
        int chars = Math.max(0, width / 6);
        return text.length() <= chars ? text : text.substring(0, chars);
    }
}
