package com.zendarel.dbcadditions.utils;

import com.zendarel.dbcadditions.data.forms.DBCAForm;
import com.zendarel.dbcadditions.data.forms.DBCAForms;

/**
 * Ki regeneration for Bio-Android forms, scaled by the form's ki drain.
 */
public final class BioAndroidKiRegen {

    private BioAndroidKiRegen() {}

    /**
     * @param baseRegen base regen amount.
     * @param state native Bio-Android state ({@code 1}-{@code 8}).
     * @return {@code baseRegen} scaled by the form's ki drain (0 if the state, the regen or the form is invalid).
     */
    public static double transformedDelta(double baseRegen, int state) {
        // States outside 1-8 and a NaN or infinite regen return 0 before any form lookup.
        if (state < 1 || state > 8 || !Double.isFinite(baseRegen)) return 0D;
        DBCAForm form = DBCAForms.getForm(DataUtils.bioAndroidFormIdFromNativeState(state));
        if (form == null || !Float.isFinite(form.getKiDrain())) return 0D;
        // For example, a baseRegen of 10 with a ki drain of 1.5 gives 15.
        return baseRegen * (double) form.getKiDrain();
    }
}
