// Stand-in for DBC: the aura renderer (draws nothing).
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.client.renderer.entity.Render;

public class RenderAura2 extends Render {
    /**
     * Empty here, so no aura is drawn, unlike DBC's renderer.
     */
    public void renderAura(EntityAura2 entity, double x, double y, double z, float yaw, float partialTicks) {}

    private void func_tad(EntityAura2 entity, double x, double y, double z, float yaw, float partialTicks) {}
}
