// Stand-in for CustomNPCs: GuiNpcLabel, a text label (draws nothing).
package noppes.npcs.client.gui.util;

public class GuiNpcLabel {
    public int id;
    public String label;
    public int x, y, color;

    public GuiNpcLabel(int id, String label, int x, int y, int color) {
        this.id = id;
        this.label = label;
        this.x = x;
        this.y = y;
        this.color = color;
    }
}
