// Stand-in for NPCDBC: DBCUtils, shared state of DBC damage handling and UI config names.
package kamkeel.npcdbc.util;

import kamkeel.npcdbc.data.DBCDamageCalc;

public class DBCUtils {
    public static String[] CONFIG_UI_NAME = new String[0];
    public static DBCDamageCalc lastSetDamage;
    public static float npcLastSetDamage;
}
