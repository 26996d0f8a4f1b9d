// Stand-in for JRMCore: its per-race form mastery config folders (six native races).
package RalveNor.JRMCore;

public class JRMCore {
    public static String[] configDir_formMastery = {"Human", "Saiyan", "HalfSaiyan", "Namekian", "Arcosian", "Majin"};
}
