// Stand-in for CustomNPCs: NpcAPI, the script API singleton holding the global script objects.
package noppes.npcs.scripted;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NpcAPI {
    private static final NpcAPI INSTANCE = new NpcAPI();
    private final Map<String, Object> globalObjects = new LinkedHashMap<String, Object>();

    public static NpcAPI Instance() { return INSTANCE; }

    public void addGlobalObject(String name, Object obj) { globalObjects.put(name, obj); }

    public Map<String, Object> getGlobalObjects() { return Collections.unmodifiableMap(globalObjects); }
}
