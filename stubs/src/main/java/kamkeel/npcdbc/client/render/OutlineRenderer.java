// Stand-in for NPCDBC: OutlineRenderer (draws nothing).
package kamkeel.npcdbc.client.render;

import RalveNor.JBRA.RenderPlayerJBRA;
import kamkeel.npcdbc.data.outline.Outline;
import net.minecraft.entity.player.EntityPlayer;

public class OutlineRenderer {
    /**
     * Draws nothing in this stub, unlike the real outline renderer.
     */
    public static void renderOutline(RenderPlayerJBRA renderer, Outline outline, EntityPlayer player, float partialTicks, boolean isArm) {}
}
