// Stand-in for CustomNPCs: GuiNpcButton, a button that may cycle through labels (keeps its value).
package noppes.npcs.client.gui.util;

import net.minecraft.client.gui.GuiButton;

public class GuiNpcButton extends GuiButton {
    protected String[] display;
    private int displayValue;

    public GuiNpcButton(int id, int x, int y, int width, int height, String text) {
        super(id, x, y, width, height, text);
    }

    public GuiNpcButton(int id, int x, int y, int width, int height, String[] display, int value) {
        this(id, x, y, width, height, display.length == 0 ? "" : display[value % display.length]);
        this.display = display;
        this.displayValue = display.length == 0 ? 0 : value % display.length;
    }

    /**
     * Clicking never changes this value here; CustomNPCs' button steps to the next label on each
     * click.
     */
    public int getValue() { return displayValue; }
}
