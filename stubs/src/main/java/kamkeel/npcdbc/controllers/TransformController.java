// Stand-in for NPCDBC: TransformController, puts a player into a custom form.
package kamkeel.npcdbc.controllers;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import net.minecraft.entity.player.EntityPlayer;

public class TransformController {
    public static void handleFormAscend(EntityPlayer player, int id) {
        IForm form = FormController.getInstance().get(id);
        if (!(form instanceof Form) || !((Form) form).raceEligible(player)) return;
        DBCData.get(player).addonFormID = id;
    }
}
