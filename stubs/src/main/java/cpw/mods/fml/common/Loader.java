// Stand-in for Forge: the list of loaded mods and the config folder.
package cpw.mods.fml.common;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Loader {
    private static final Loader INSTANCE = new Loader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<String, ModContainer>();
    private File configDir = new File("config");

    public static Loader instance() { return INSTANCE; }

    public static boolean isModLoaded(String modId) { return INSTANCE.mods.containsKey(modId); }

    public Map<String, ModContainer> getIndexedModList() { return mods; }

    public File getConfigDir() { return configDir; }

    /** Set by the launcher stand-in. */
    public void setConfigDir(File dir) { configDir = dir; }
}
