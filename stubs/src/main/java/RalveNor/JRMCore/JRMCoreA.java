// Stand-in for JRMCore: the action wheel tables (slot to action id).
package RalveNor.JRMCore;

import java.util.HashMap;

public class JRMCoreA {
    public static HashMap actionsDBC = new HashMap();
    public static HashMap actions = actionsDBC;
}
