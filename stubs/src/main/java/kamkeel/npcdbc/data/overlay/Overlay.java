// Stand-in for NPCDBC: Overlay, one texture overlay of a chain (condition and render functions optional).
package kamkeel.npcdbc.data.overlay;

import java.util.function.Consumer;
import java.util.function.Predicate;

import kamkeel.npcdbc.api.Color;
import kamkeel.npcdbc.api.client.overlay.IOverlay;

public class Overlay implements IOverlay {
    public IOverlay.Type type = IOverlay.Type.ALL;
    public String texture = "";
    public String colorType = "";
    public boolean enabled = true;
    public OverlayChain chain;
    public Predicate<OverlayContext> condition;
    public Consumer<OverlayContext> renderer;

    public IOverlay.Type getType() { return type; }

    public String getTexture() { return texture; }

    public boolean isEnabled() { return enabled; }

    public boolean checkCondition(OverlayContext context) { return condition == null || condition.test(context); }

    public String applyTexture(OverlayContext context) { return null; }

    public Color applyColor(OverlayContext context) { return null; }

    public void render(OverlayContext context) {
        if (renderer != null) renderer.accept(context);
    }

    public static String matchTexture(OverlayContext context, String texture) { return texture; }
}
