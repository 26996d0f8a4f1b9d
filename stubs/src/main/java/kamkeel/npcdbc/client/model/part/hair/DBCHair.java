// Stand-in for NPCDBC: DBCHair, the hair model made of hair pieces (draws nothing).
package kamkeel.npcdbc.client.model.part.hair;

import kamkeel.npcdbc.client.model.ModelDBC;
import kamkeel.npcdbc.data.npc.DBCDisplay;

public class DBCHair {
    public ModelDBC base;
    public DBCDisplay display;
    public ModelHairRenderer[] hairall = new ModelHairRenderer[0];

    public DBCHair(ModelDBC base) { this.base = base; }

    public void renderHairs(DBCDisplay display) {}
}
