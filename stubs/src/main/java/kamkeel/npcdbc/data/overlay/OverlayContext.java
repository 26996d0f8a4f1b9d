// Stand-in for NPCDBC: OverlayContext, what one overlay render pass works on (player data or NPC, form, model, texture, colour).
package kamkeel.npcdbc.data.overlay;

import java.util.EnumSet;
import java.util.Set;

import RalveNor.JRMCore.entity.ModelBipedBody;
import kamkeel.npcdbc.api.Color;
import kamkeel.npcdbc.api.client.overlay.IOverlay;
import kamkeel.npcdbc.data.dbcdata.DBCData;
import kamkeel.npcdbc.data.form.Form;
import kamkeel.npcdbc.data.npc.DBCDisplay;
import noppes.npcs.entity.EntityCustomNpc;

public class OverlayContext {
    public DBCData dbcData;
    public boolean isNPC;
    public EntityCustomNpc npc;
    public DBCDisplay display;
    public Form form;
    public ModelBipedBody model;
    public OverlayChain chain;
    public Overlay overlay;
    public String texture;
    public Color color;
    public final Set<IOverlay.Type> disabledTypes = EnumSet.noneOf(IOverlay.Type.class);

    public static OverlayContext from(DBCData data) {
        OverlayContext context = new OverlayContext();
        context.dbcData = data;
        context.form = data.getForm();
        return context;
    }

    public Color color(String type) {
        int c = form == null ? -1 : form.display.getColor(type);
        return new Color(c < 0 ? 0xFFFFFF : c, 1.0F);
    }

    /**
     * Sets no GL colour in this stub, unlike the real method.
     */
    public void glColor(Color color) {}

    public boolean typeDisabled(IOverlay.Type type) { return disabledTypes.contains(type); }

    public boolean berserk() { return form != null && form.display.isBerserk; }
}
