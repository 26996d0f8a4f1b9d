// Stand-in for JRMCore: the body model (draws nothing).
package RalveNor.JRMCore.entity;

import net.minecraft.client.model.ModelBiped;

public class ModelBipedBody extends ModelBiped {
}
