// Stand-in for NPCDBC: OverlayModelRenderer (draws nothing).
package kamkeel.npcdbc.client.render;

import kamkeel.npcdbc.api.client.overlay.IOverlay;
import kamkeel.npcdbc.data.overlay.OverlayContext;

public class OverlayModelRenderer {
    public static void render(IOverlay.Type type, OverlayContext context) {}
}
