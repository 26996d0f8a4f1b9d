// Stand-in for JBRA: its client event handler; a ki weapon is placed on the right arm (draws nothing).
package RalveNor.JBRA;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.player.EntityPlayer;

public class JBRAEH {
    public void renderKiWeapon(EntityPlayer player, ModelBiped model, float partialTicks) {
        // Only applies the right arm's pivot and rotation to the current matrix; no weapon is
        // drawn after it, unlike JBRA.
        model.field_78112_f.func_78794_c(0.0625F);
    }
}
