// Stand-in for JRMCore: a bundle of missions with its settings; keeps what is set.
package RalveNor.JRMCore;

import java.util.ArrayList;

public class JRMCoreMsnBundle {
    public Settings settings = new Settings();
    private String name, desc, author, version, mods;
    private ArrayList<JRMCoreMsn> missions = new ArrayList<JRMCoreMsn>();

    public static class Settings {
        public String repeat = "0";
        public String unlock = "";
        public String vars = "";
    }

    public void setName(String v) { this.name = v; }
    public void setDesc(String v) { this.desc = v; }
    public void setAuthor(String v) { this.author = v; }
    public void setVersion(String v) { this.version = v; }
    public void setMods(String v) { this.mods = v; }
    public void setMissions(ArrayList<JRMCoreMsn> v) { this.missions = v; }
}
