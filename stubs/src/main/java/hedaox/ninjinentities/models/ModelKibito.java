// Stand-in for Ninjin entities: ModelKibito, an entity model (draws nothing).
package hedaox.ninjinentities.models;

import net.minecraft.client.model.ModelBase;

public class ModelKibito extends ModelBase {
    public ModelKibito(float scale) {}
}
