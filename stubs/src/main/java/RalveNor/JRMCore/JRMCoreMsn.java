// Stand-in for JRMCore: one mission; keeps what is set.
package RalveNor.JRMCore;

import java.util.ArrayList;

public class JRMCoreMsn {
    private int id;
    private boolean translated;
    private ArrayList<String> props, align, title, subtitle, description;
    private ArrayList<ArrayList<String>> objectives, rewards;

    public void setId(int id) { this.id = id; }
    public void setTranslated(boolean translated) { this.translated = translated; }
    public void setProps(ArrayList<String> v) { this.props = v; }
    public void setAlign(ArrayList<String> v) { this.align = v; }
    public void setTitle(ArrayList<String> v) { this.title = v; }
    public void setSubtitle(ArrayList<String> v) { this.subtitle = v; }
    public void setDescription(ArrayList<String> v) { this.description = v; }
    public void setObjectives(ArrayList<ArrayList<String>> v) { this.objectives = v; }
    public void setRewards(ArrayList<ArrayList<String>> v) { this.rewards = v; }
}
