// Stand-in for Forge: a loaded mod.
package cpw.mods.fml.common;

import java.io.File;

public interface ModContainer {
    String getModId();

    String getVersion();

    File getSource();
}
