// Stand-in for JRMCore: the DBC god of destruction config (plain static defaults; per-race arrays hold the six native races).
package RalveNor.JRMCore.server.config.dbc;

public class JGConfigDBCGoD {
    public static boolean CONFIG_GOD_ENABLED = true;
    public static boolean CONFIG_GOD_IGNORE_BASE_CONFIG = false;
    public static float CONFIG_GOD_ATTRIBUTE_MULTI = 1.0F;
    public static float[] CONFIG_GOD_ATTRIBUTE_MULTI_RACE = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] cCONFIG_GOD_ATTRIBUTE_MULTI_RACE = {1f, 1f, 1f, 1f, 1f, 1f};
    public static float[] CONFIG_GOD_AURA_KI_COST = {0f, 0f};
}
