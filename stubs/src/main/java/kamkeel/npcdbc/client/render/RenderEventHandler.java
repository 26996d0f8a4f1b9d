// Stand-in for NPCDBC: RenderEventHandler (draws nothing).
package kamkeel.npcdbc.client.render;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.player.EntityPlayer;

public class RenderEventHandler {
    public void renderPlayer(EntityPlayer player, Render renderer, float partialTicks, boolean isArm, boolean renderGUI) {}
}
