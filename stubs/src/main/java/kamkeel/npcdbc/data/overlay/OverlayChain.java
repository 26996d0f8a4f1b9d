// Stand-in for NPCDBC: OverlayChain, an ordered list of overlays with an optional condition.
package kamkeel.npcdbc.data.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class OverlayChain {
    public final List<Overlay> overlays = new ArrayList<Overlay>();
    public boolean enabled = true;
    public Predicate<OverlayContext> condition;

    public boolean isEnabled() { return enabled; }

    public boolean checkCondition(OverlayContext context) { return condition == null || condition.test(context); }
}
