/*
 * Hides a set of model parts by clearing their visibility flag and remembers each part's previous
 * flag so restore can put it back. The identity map keys on the part object itself, so a part
 * passed twice is recorded only once, holding the value it had before the first hide.
 */
package com.zendarel.dbcadditions.client.render;

import RalveNor.JBRA.ModelBipedDBC;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.ModelRenderer;

public final class BioAndroidVisibilitySnapshot {
    private final IdentityHashMap<ModelRenderer, Boolean> visibility = new IdentityHashMap<>();

    private BioAndroidVisibilitySnapshot(ModelRenderer[] parts) {
        for (ModelRenderer part : parts) {
            // Skipping repeats keeps the original flag; otherwise the second visit would record
            // the already-cleared false.
            if (part == null || visibility.containsKey(part)) continue;
            visibility.put(part, part.field_78806_j);
            part.field_78806_j = false;
        }
    }

    public static BioAndroidVisibilitySnapshot hide(ModelBipedDBC model) {
        return hideParts(model.field_78116_c, model.field_78114_d, model.field_78115_e,
                model.field_78112_f, model.field_78113_g, model.field_78123_h, model.field_78124_i,
                model.B, model.RA, model.LA, model.RL, model.LL);
    }

    public static BioAndroidVisibilitySnapshot hideParts(ModelRenderer... parts) {
        return new BioAndroidVisibilitySnapshot(parts);
    }

    /**
     * Only parts captured in this snapshot are touched, and calling restore again rewrites the
     * same saved values.
     */
    public void restore() {
        for (Map.Entry<ModelRenderer, Boolean> entry : visibility.entrySet()) {
            entry.getKey().field_78806_j = entry.getValue();
        }
    }
}
