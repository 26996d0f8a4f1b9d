// Stand-in for JRMCore: the DBC form mastery config (plain static defaults).
package RalveNor.JRMCore.server.config.dbc;

public class JGConfigDBCFormMastery {
    public static boolean FM_Enabled = true;
}
