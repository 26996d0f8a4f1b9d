// Stand-in for JRMCore: client settings (plain static defaults).
package RalveNor.JRMCore.client.config.jrmc;

public class JGConfigClientSettings {
    public static boolean CLIENT_DA14 = true;
    public static boolean CLIENT_DA20 = false;
}
