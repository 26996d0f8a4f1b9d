// Stand-in for Ninjin entities: ModelCellmax, an entity model with tail segments (draws nothing).
package hedaox.ninjinentities.models;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

public class ModelCellmax extends ModelBase {
    private ModelRenderer ftailS1 = new ModelRenderer(this), ftailS2 = new ModelRenderer(this), ftailS3 = new ModelRenderer(this),
            ftailS4 = new ModelRenderer(this), ftailS5 = new ModelRenderer(this), ftailS6 = new ModelRenderer(this);

    public ModelCellmax(float scale) {}

    public String renderHairs(float scale, String hair, float time) { return hair; }
}
