// Stand-in for Ninjin entities: ModeloldKaioshin, an entity model of newer builds (draws nothing).
package hedaox.ninjinentities.models;

import net.minecraft.client.model.ModelBase;

public class ModeloldKaioshin extends ModelBase {
    public ModeloldKaioshin(float scale) {}
}
