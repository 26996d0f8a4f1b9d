// Stand-in for NPCDBC: ScriptDBCAddon, the script API over a player's DBC attributes (kept in DBCData's stats).
package kamkeel.npcdbc.scripted;

import kamkeel.npcdbc.data.dbcdata.DBCData;
import net.minecraft.entity.player.EntityPlayerMP;

public class ScriptDBCAddon {
    public EntityPlayerMP player;

    public ScriptDBCAddon(EntityPlayerMP player) { this.player = player; }

    private int[] attributes() { return DBCData.get(player).stats.attributes; }

    public void modifyAllAttributes(int[] modifiers, boolean multiply, double multi) {
        int[] a = attributes();
        for (int i = 0; i < a.length && i < modifiers.length; i++) a[i] = (int) ((a[i] + modifiers[i]) * (multiply ? multi : 1.0D));
    }

    public void modifyAllAttributes(int value, boolean setStat) {
        int[] a = attributes();
        for (int i = 0; i < a.length; i++) a[i] = setStat ? value : a[i] + value;
    }

    public void modifyAllAttributes(int[] values, boolean setStats) {
        int[] a = attributes();
        for (int i = 0; i < a.length && i < values.length; i++) a[i] = setStats ? values[i] : a[i] + values[i];
    }

    public void multiplyAttribute(int id, double multi) { attributes()[id] = (int) (attributes()[id] * multi); }

    public void multiplyAllAttributes(double multi) {
        int[] a = attributes();
        for (int i = 0; i < a.length; i++) a[i] = (int) (a[i] * multi);
    }
}
