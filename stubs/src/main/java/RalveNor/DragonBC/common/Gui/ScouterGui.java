// Stand-in for DBC: the scouter overlay (draws nothing).
package RalveNor.DragonBC.common.Gui;

import net.minecraft.client.gui.Gui;

public class ScouterGui extends Gui {
    public void ScouterFunc3() {}

    public void ScouterFunc3MP() {}
}
