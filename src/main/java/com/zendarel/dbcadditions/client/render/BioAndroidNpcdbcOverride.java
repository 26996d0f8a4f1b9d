/*
 * Finds the player's active npcdbc addon form. If its display body type starts with "bioandroid:",
 * builds an override holding the model index for the stage and a copy of the form's four body
 * colors. resolve does the npcdbc lookups and turns any error into null. forBodyType only parses,
 * so it works on plain values.
 */
package com.zendarel.dbcadditions.client.render;

import java.util.Locale;

import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;

import net.minecraft.entity.player.EntityPlayer;

/**
 * The Bio-Android model and palette picked by an active npcdbc addon form whose body type is
 * "bioandroid:<stage>" (stages 21 to 28, 0 for the larva).
 */
public final class BioAndroidNpcdbcOverride {
    private static final String BODY_TYPE_PREFIX = "bioandroid:";
    /** A blank or non-numeric stage means Semi-Perfect, as in the form editor. */
    private static final int DEFAULT_STAGE = 22;

    public final int formId;
    /** Geometry index 0..6. */
    public final int modelIndex;
    /** Body colors {main, sub 1, sub 2, sub 3}; -1 keeps the atlas color. */
    public final int[] colors;

    private BioAndroidNpcdbcOverride(int formId, int modelIndex, int[] colors) {
        this.formId = formId;
        this.modelIndex = modelIndex;
        this.colors = colors;
    }

    /**
     * Null unless the player's addon form has a Bio-Android body type. Any failure, including
     * absent npcdbc classes, yields null.
     */
    public static BioAndroidNpcdbcOverride resolve(EntityPlayer player) {
        if (player == null) return null;
        try {
            DBCData data = DBCData.get(player);
            // A negative addonFormID means there is no addon form.
            if (data == null || data.addonFormID < 0) return null;
            Form form = data.getForm();
            // The current form counts only when it is the addon form; otherwise it is looked up by id.
            if (form == null || form.getID() != data.addonFormID) {
                // The lookup returns Object here; any result that is not a Form counts as absent.
                Object resolved = FormController.getInstance().get(data.addonFormID);
                form = resolved instanceof Form ? (Form) resolved : null;
            }
            if (form == null || form.display == null) return null;
            FormDisplay.BodyColor body = form.display.bodyColors;
            // Missing body colors stay null here, and forBodyType turns them into four -1 values.
            int[] colors = body == null ? null : new int[]{body.bodyCM, body.bodyC1, body.bodyC2, body.bodyC3};
            return forBodyType(form.getID(), form.display.bodyType, colors);
        } catch (Throwable unavailable) {
            return null;
        }
    }

    static BioAndroidNpcdbcOverride forBodyType(int formId, String bodyType, int[] colors) {
        if (bodyType == null) return null;
        // Trimming and lower-casing in Locale.ROOT let " BioAndroid:25 " match, giving stage 25
        // and model 3.
        String type = bodyType.trim().toLowerCase(Locale.ROOT);
        if (!type.startsWith(BODY_TYPE_PREFIX)) return null;
        int stage;
        try {
            // Both "bioandroid:" with nothing after it and "bioandroid:x" fall back to stage 22,
            // which gives model 2. A parsed number outside 21..28, such as 40, gives model 0.
            stage = Integer.parseInt(type.substring(BODY_TYPE_PREFIX.length()).trim());
        } catch (NumberFormatException ignored) {
            stage = DEFAULT_STAGE;
        }
        return new BioAndroidNpcdbcOverride(formId, modelIndex(stage),
                colors == null ? new int[]{-1, -1, -1, -1} : colors.clone());
    }

    /** 21 gives 1, 22 gives 2, 23 to 25 give 3, 26 to 28 give 4 to 6, anything else 0. */
    private static int modelIndex(int stage) {
        // From 26 to 28 the index is stage - 22, so 26 gives 4 and 28 gives 6.
        return stage == 21 ? 1
                : stage == 22 ? 2
                : stage >= 23 && stage <= 25 ? 3
                : stage >= 26 && stage <= 28 ? stage - 22
                : 0;
    }
}
