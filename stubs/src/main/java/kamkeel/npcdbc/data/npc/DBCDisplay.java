// Stand-in for NPCDBC: DBCDisplay, an NPC's DBC look (race, hair, colours, form) kept as fields.
package kamkeel.npcdbc.data.npc;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.data.form.Form;
import noppes.npcs.entity.EntityNPCInterface;

public class DBCDisplay {
    public EntityNPCInterface npc;
    public byte race;
    public int bodyType;
    public String hairCode = "";
    public String hairType = "";
    public int hairColor = -1, eyeColor = -1, bodyCM = -1, bodyC1 = -1, bodyC2 = -1, bodyC3 = -1;
    public int formID = -1;

    public DBCDisplay(EntityNPCInterface npc) { this.npc = npc; }

    public void setDefaultHair() {
        hairCode = "";
        hairType = "";
        hairColor = -1;
    }

    public Form getForm() {
        IForm form = formID < 0 ? null : FormController.getInstance().get(formID);
        return form instanceof Form ? (Form) form : null;
    }
}
