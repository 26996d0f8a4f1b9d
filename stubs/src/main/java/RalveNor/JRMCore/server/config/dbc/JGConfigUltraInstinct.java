// Stand-in for JRMCore: the DBC ultra instinct config (plain static defaults; per-race columns hold the six native races).
package RalveNor.JRMCore.server.config.dbc;

public class JGConfigUltraInstinct {
    public static byte CONFIG_UI_LEVELS = 2;
    public static boolean CONFIG_UI_IGNORE_BASE_CONFIG = false;
    public static boolean[] CONFIG_UI_SKIP = new boolean[2];
    public static int[] CONFIG_UI_ATTRIBUTE_MULTI = {100, 100};
    public static float[][] CONFIG_UI_ATTRIBUTE_MULTI_RACE = {{1f, 1f, 1f, 1f, 1f, 1f}, {1f, 1f, 1f, 1f, 1f, 1f}};
    public static float[][] cCONFIG_UI_ATTRIBUTE_MULTI_RACE = {{1f, 1f, 1f, 1f, 1f, 1f}, {1f, 1f, 1f, 1f, 1f, 1f}};
    public static int[] CONFIG_UI_HEAT_DURATION = {100, 100};
    public static byte[][] CONFIG_UI_ATTACK_RATE = {{1, 1}, {1, 1}};
}
