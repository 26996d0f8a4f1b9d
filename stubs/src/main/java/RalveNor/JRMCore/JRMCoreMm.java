// Stand-in for JRMCore: the mission generators (plain, empty bundles).
package RalveNor.JRMCore;

import java.util.ArrayList;

public class JRMCoreMm {
    public static JRMCoreMsnBundle msnGen() { return new JRMCoreMsnBundle(); }

    public static JRMCoreMsnBundle missionSideDBSBroly() { return new JRMCoreMsnBundle(); }

    public static JRMCoreMsnBundle msnGenNC() { return new JRMCoreMsnBundle(); }

    public static int missionRewardTP2(ArrayList list, int amount, int multiplier) { return amount * multiplier; }

    public static void missionKill(ArrayList list, String entity, float a, float b, String c, String d) {}

    public static void missionKillMoreOfSame(ArrayList list, String entity, int count, float a, float b) {}
}
