// Stand-in for CustomNPCs: ConfigMain, the main config (only the attributes switch).
package noppes.npcs.config;

public class ConfigMain {
    public static boolean AttributesEnabled = false;
}
