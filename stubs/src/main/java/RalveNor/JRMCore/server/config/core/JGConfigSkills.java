// Stand-in for JRMCore: the skills config (plain static defaults).
package RalveNor.JRMCore.server.config.core;

public class JGConfigSkills {
    public static double GlobalSkillTPMultiplier = 1.0D;
    public static double GlobalSkillTPMultiplierFirst = 1.0D;
    public static boolean GlobalSkillTPMultiplierWithLevel = false;
    public static double GlobalSkillMindMultiplier = 1.0D;
    public static double GlobalSkillMindMultiplierFirst = 1.0D;
    public static boolean GlobalSkillMindMultiplierWithLevel = false;
}
