// Stand-in for DBC: the NPC renderer (draws nothing).
package RalveNor.DragonBC.common.Npcs;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.renderer.entity.RenderLiving;

public class RenderDBC extends RenderLiving {
    public RenderDBC(ModelBase model, float shadowSize) { super(model, shadowSize); }
}
