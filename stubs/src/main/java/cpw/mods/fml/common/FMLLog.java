// Stand-in for Forge/FML: the FML log.
package cpw.mods.fml.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FMLLog {
    private static final Logger LOG = LogManager.getLogger("FML");

    public static void severe(String format, Object... data) { LOG.error(String.format(format, data)); }
}
