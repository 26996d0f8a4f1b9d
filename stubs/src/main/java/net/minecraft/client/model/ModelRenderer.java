// Stand-in for Minecraft 1.7.10: one posed part of a model; it keeps its boxes and draws nothing.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

public class ModelRenderer {
    public float field_78801_a = 64.0F;
    public float field_78799_b = 32.0F;
    public float field_78800_c;
    public float field_78797_d;
    public float field_78798_e;
    public float field_78795_f;
    public float field_78796_g;
    public float field_78808_h;
    public boolean field_78809_i;
    public boolean field_78806_j = true;
    public boolean field_78807_k;
    public List field_78804_l = new ArrayList();
    public List field_78805_m;
    public float field_82906_o;
    public float field_82907_q;
    public float field_82908_p;
    public final String field_78802_n;

    public ModelRenderer(ModelBase model, String name) {
        this.field_78802_n = name;
        this.field_78801_a = model.field_78090_t;
        this.field_78799_b = model.field_78089_u;
    }

    public ModelRenderer(ModelBase model) { this(model, null); }

    /**
     * Both texture offsets are ignored here, unlike Minecraft, which keeps them for the boxes
     * added later.
     */
    public ModelRenderer(ModelBase model, int textureOffsetX, int textureOffsetY) { this(model, null); }

    public void func_78785_a(float scale) {}
    public void func_78792_a(ModelRenderer child) {
        if (field_78805_m == null) field_78805_m = new ArrayList();
        field_78805_m.add(child);
    }
    public void func_78791_b(float scale) {}
    public void func_78794_c(float scale) {}
    public ModelRenderer func_78789_a(float x, float y, float z, int width, int height, int depth) { return this; }
}
