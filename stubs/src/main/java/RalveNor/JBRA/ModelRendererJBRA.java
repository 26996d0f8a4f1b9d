// Stand-in for JBRA: a named model part with its pose fields and children (draws nothing).
package RalveNor.JBRA;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

public class ModelRendererJBRA extends ModelRenderer {
    public String boxName;
    public List cubeList = new ArrayList();
    public List childModels;
    public float textureWidth = 64.0F;
    public float textureHeight = 32.0F;
    public boolean mirror;
    public boolean showModel = true;
    public float rotationPointX, rotationPointY, rotationPointZ;
    public float rotateAngleX, rotateAngleY, rotateAngleZ;
    public float lengthY = 1.0F;
    public float sizeXZ = 1.0F;

    public ModelRendererJBRA(ModelBase model, String name) {
        super(model, name);
        this.boxName = name;
    }

    public void addChild(ModelRendererJBRA child) {
        if (childModels == null) childModels = new ArrayList();
        childModels.add(child);
    }

    public void func_78785_a(float scale) {}
}
