// Stand-in for CustomNPCs: GuiScrollWindow, a scrolling panel holding buttons and labels (draws nothing).
package noppes.npcs.client.gui.util;

import java.util.ArrayList;
import java.util.List;

public class GuiScrollWindow {
    public final List<GuiNpcButton> buttons = new ArrayList<GuiNpcButton>();
    public final List<GuiNpcLabel> labels = new ArrayList<GuiNpcLabel>();

    public void addButton(GuiNpcButton button) { buttons.add(button); }

    public void addLabel(GuiNpcLabel label) { labels.add(label); }
}
