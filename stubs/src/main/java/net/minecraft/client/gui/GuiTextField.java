// Stand-in for Minecraft 1.7.10: a text box; keeps its text and focus, draws nothing.
package net.minecraft.client.gui;

public class GuiTextField {
    public int field_146209_f;
    public int field_146210_g;
    public int field_146218_h;
    public int field_146219_i;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.field_146209_f = x;
        this.field_146210_g = y;
        this.field_146218_h = width;
        this.field_146219_i = height;
    }

    public String func_146179_b() { return text; }

    public void func_146180_a(String value) {
        text = value == null ? "" : value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public void func_146203_f(int length) {
        maxLength = length;
        func_146180_a(text);
    }

    public boolean func_146206_l() { return focused; }
    public void func_146195_b(boolean value) { focused = value; }

    /**
     * Always moves focus with the click, while Minecraft keeps focus when the box is set so it
     * cannot lose it.
     */
    public void func_146192_a(int mouseX, int mouseY, int button) {
        focused = mouseX >= field_146209_f && mouseX < field_146209_f + field_146218_h && mouseY >= field_146210_g && mouseY < field_146210_g + field_146219_i;
    }

    /**
     * Edits only the end of the text, without cursor or shortcuts, and accepts '§', which
     * Minecraft rejects.
     */
    public boolean func_146201_a(char c, int key) {
        if (!focused) return false;
        if (key == 14) {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
        } else if (c >= ' ' && c != 127) {
            func_146180_a(text + c);
        } else {
            return false;
        }
        return true;
    }

    public void func_146194_f() {}
    public void func_146178_a() {}
    public void func_146202_e() {}
    public void func_146205_d(boolean canLoseFocus) {}
}
