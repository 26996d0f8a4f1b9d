// Stand-in for JRMCore: the DBC skills config loader (plain).
package RalveNor.JRMCore.server.config.dbc;

import net.minecraftforge.common.config.Configuration;

public class JGConfigSkillsDBC {
    public static void init(Configuration config) {
        init_configs(config);
    }

    public static void init_configs(Configuration config) {
        int[][] defaultValuesTP = new int[6][];
        for (int i = 0; i < defaultValuesTP.length; i++) defaultValuesTP[i] = new int[]{1000, 2000, 4000, 8000, 16000};
    }
}
