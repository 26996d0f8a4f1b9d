// Stand-in for JRMCore: the DBC helpers (config values and plain defaults).
package RalveNor.JRMCore;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class JRMCoreHDBC {
    public static double DBCgetConfigTechCostMod() { return 100.0D; }

    public static boolean DBCgetConfighPodPerc(int stat) { return true; }

    public static int DBCgetConfighPodRate(int stat) { return 5; }

    public static int DBCgetConfighPodUpd() { return 20; }

    public static Block getMedBlock() { return null; }

    public static String action(int actionId, boolean action, boolean darkTheme) { return ""; }

    public static void ifEvilDBCnpcs(Entity entity, EntityPlayer player) {}

    public static boolean godKiAble(int type, int ki) { return false; }

    public static boolean godKiAble() { return false; }

    public static boolean godKiUser(int race, int state) { return false; }

    public static boolean godKiUserBase(int race, int state) { return false; }

    public static int getPlayerColor(int type, int def, int ki, int wKi, int giYr, boolean notGod, boolean isSSj, boolean isSSj2, boolean isSSj3, boolean isSSj4) { return def; }

    public static float DBCsizeBasedOnCns(int[] attrs) { return 0f; }

    public static float DBCsizeBasedOnCns2(int[] attrs) { return 0f; }

    public static float DBCsizeBasedOnRace(int race, int state, boolean god) {
        float f2 = 1.0F;
        return f2;
    }

    public static float DBCsizeBasedOnRace2(int race, int state, boolean god) {
        float f3 = 1.0F;
        return f3;
    }
}
