// Stand-in for Minecraft 1.7.10: the biped model; holds its parts and pose flags, draws nothing.
package net.minecraft.client.model;

public class ModelBiped extends ModelBase {
    public ModelRenderer field_78116_c;
    public ModelRenderer field_78114_d;
    public ModelRenderer field_78115_e;
    public ModelRenderer field_78112_f;
    public ModelRenderer field_78113_g;
    public ModelRenderer field_78123_h;
    public ModelRenderer field_78124_i;
    public int field_78119_l;
    public int field_78120_m;
    public boolean field_78117_n;
    public boolean field_78118_o;

    public ModelBiped() { this(0.0F); }

    /**
     * The scale is ignored and no part gets boxes or a rotation point, unlike Minecraft, which
     * sets both.
     */
    public ModelBiped(float scale) {
        field_78116_c = new ModelRenderer(this, 0, 0);
        field_78114_d = new ModelRenderer(this, 32, 0);
        field_78115_e = new ModelRenderer(this, 16, 16);
        field_78112_f = new ModelRenderer(this, 40, 16);
        field_78113_g = new ModelRenderer(this, 40, 16);
        field_78123_h = new ModelRenderer(this, 0, 16);
        field_78124_i = new ModelRenderer(this, 0, 16);
    }
}
