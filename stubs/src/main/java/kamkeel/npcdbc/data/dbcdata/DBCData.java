// Stand-in for NPCDBC: DBCData, a player's DBC data (race, body/ki/stamina, active custom form, outline) kept as fields per player.
package kamkeel.npcdbc.data.dbcdata;

import java.util.Map;
import java.util.WeakHashMap;

import kamkeel.npcdbc.api.form.IForm;
import kamkeel.npcdbc.controllers.FormController;
import kamkeel.npcdbc.controllers.OutlineController;
import kamkeel.npcdbc.data.IAuraData;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.outline.Outline;
import RalveNor.JRMCore.JRMCoreH;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public class DBCData implements IAuraData {
    /**
     * Data lives only in this in-memory map keyed by player object, not in the player's saved NBT
     * as in the real mod.
     */
    private static final Map<EntityPlayer, DBCData> DATA = new WeakHashMap<EntityPlayer, DBCData>();

    public EntityPlayer player;
    public byte Race;
    public int Body, Ki, Stamina;
    public int usedMind;
    public int addonFormID = -1;
    public float addonFormLevel;
    public int outlineID = -1;
    public boolean useStencilBuffer;
    public boolean isFlying;
    public int State;
    public int activeAuraColor = -1, auraColor = -1, dbcColor = -1;
    public EntityLivingBase lockOn;
    public final DBCDataStats stats = new DBCDataStats(this);

    public DBCData() {}

    public DBCData(EntityPlayer player) { this.player = player; }

    public static synchronized DBCData get(EntityPlayer player) {
        if (player == null) return null;
        DBCData data = DATA.get(player);
        if (data == null) {
            data = new DBCData(player);
            DATA.put(player, data);
        }
        return data;
    }

    public static DBCData getData(EntityPlayer player) { return get(player); }

    /** Indexes JRMCoreH's race table with the race byte (the shape core/DBCDataRaceGuardTransformer guards). */
    public String getRaceName() { return JRMCoreH.Races[Race]; }

    public int getFormID() { return addonFormID; }

    public Form getForm() {
        IForm form = addonFormID < 0 ? null : FormController.getInstance().get(addonFormID);
        return form instanceof Form ? (Form) form : null;
    }

    public Outline getOutline() { return outlineID < 0 ? null : OutlineController.getInstance().get(outlineID); }

    public int getUsedMind() { return usedMind; }

    public void useStencilBuffer(boolean use) { useStencilBuffer = use; }

    public int getState() { return State; }

    public int getActiveAuraColor() { return activeAuraColor; }

    public int getAuraColor() { return auraColor; }

    public int getDBCColor() { return dbcColor; }
}
