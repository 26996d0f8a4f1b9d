// Stand-in for Ninjin entities: ModelEldKaioshin, an entity model of older builds (draws nothing).
package hedaox.ninjinentities.models;

import net.minecraft.client.model.ModelBase;

public class ModelEldKaioshin extends ModelBase {
    public ModelEldKaioshin(float scale) {}
}
