// Stand-in for NPCDBC: ModelDBC, the DBC body model of players and NPCs (draws nothing).
package kamkeel.npcdbc.client.model;

import kamkeel.npcdbc.data.overlay.OverlayContext;
import net.minecraft.client.model.ModelBase;

public class ModelDBC extends ModelBase {
    public static boolean isHurt;
    public static boolean isTintPass;
    public float alpha = 1.0F;

    public static void renderOverlays(OverlayContext context) {}
}
