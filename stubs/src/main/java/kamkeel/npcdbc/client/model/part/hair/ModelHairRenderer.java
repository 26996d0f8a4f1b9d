// Stand-in for NPCDBC: ModelHairRenderer, one hair piece (draws nothing).
package kamkeel.npcdbc.client.model.part.hair;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

public class ModelHairRenderer extends ModelRenderer {
    public float sizeXZ = 1.0F, lengthY = 1.0F;

    public ModelHairRenderer(ModelBase base) { super(base); }

    @Override
    public void func_78785_a(float scale) {}
}
