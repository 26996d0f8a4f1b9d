// Stand-in for JRMCore: the body model (draws nothing).
package RalveNor.JRMCore.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;

public class ModelBipedBody extends ModelBiped {
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, float scale) {}
}
