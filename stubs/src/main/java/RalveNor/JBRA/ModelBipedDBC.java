// Stand-in for JBRA: the player body model with its parts and hair pieces (draws nothing).
package RalveNor.JBRA;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

public class ModelBipedDBC extends ModelBiped {
    public static float f = 0.0625F;
    public static int g;
    public float rot3;
    public ModelRenderer B = new ModelRenderer(this, "B");
    public ModelRenderer RA = new ModelRenderer(this, "RA");
    public ModelRenderer LA = new ModelRenderer(this, "LA");
    public ModelRenderer RL = new ModelRenderer(this, "RL");
    public ModelRenderer LL = new ModelRenderer(this, "LL");
    /**
     * Empty here, so there are no hair pieces to loop over, unlike JBRA's model.
     */
    public ModelRendererJBRA[] hairall = new ModelRendererJBRA[0];

    public ModelBipedDBC(float scale) { super(scale); }

    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, float scale) {}

    public void renderBody(float scale) {}

    public void renderHairs(float scale, String part) {}

    public void renderHairsV2(float scale, String code, float a, int b, int c, int d, int e, RenderPlayerJBRA renderer, AbstractClientPlayer player) {}
}
