// Stand-in for CustomNPCs: GuiButtonBiDirectional, a value button with left/right arrows.
package noppes.npcs.client.gui.util;

public class GuiButtonBiDirectional extends GuiNpcButton {
    public GuiButtonBiDirectional(int id, int x, int y, int width, int height, String[] display, int value) {
        super(id, x, y, width, height, display, value);
    }
}
