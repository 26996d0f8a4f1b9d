/*
 * Finds the npcdbc addon form a player is using and, when its display body type starts with
 * "greysian:" (after trimming, ignoring case), returns that form's main body color and eye color.
 * Returns null when npcdbc data is missing, no addon form is set, the form cannot be found or the
 * body type does not match. Returns {-1, -1} when the form has no body colors.
 */
package com.zendarel.dbcadditions.client.render;

import java.util.Locale;

import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.form.FormDisplay;

import net.minecraft.entity.player.EntityPlayer;

final class GreysianNpcdbcOverride {
    private GreysianNpcdbcOverride() {}

    static int[] resolve(EntityPlayer player) {
        if (player == null) return null;
        try {
            DBCData data = DBCData.get(player);
            if (data == null || data.addonFormID < 0) return null;

            Form form = data.getForm();
            // When the player's current form is not the addon form, the form is looked up by id in
            // the controller instead.
            if (form == null || form.getID() != data.addonFormID) {
                Object resolved = FormController.getInstance().get(data.addonFormID);
                form = resolved instanceof Form ? (Form) resolved : null;
            }
            if (form == null || form.display == null || form.display.bodyType == null) return null;
            if (!form.display.bodyType.trim().toLowerCase(Locale.ROOT).startsWith("greysian:")) return null;

            FormDisplay.BodyColor colors = form.display.bodyColors;
            return colors == null ? new int[] {-1, -1} : new int[] {colors.bodyCM, colors.eyeColor};
        } catch (Throwable unavailable) {
            return null;
        }
    }
}
